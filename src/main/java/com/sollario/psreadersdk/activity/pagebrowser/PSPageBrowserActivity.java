/*
 * Shows an edition's pages in an image carousel with one tab per section, keeping carousel, tab
 * strip and title in step. setupViews creates the views, the page-to-tab map and the listeners;
 * setupArguments reads the start page and edition id from the intent and fetches the edition,
 * whose sections and pages feed loadContent, which rebuilds tabs and carousel on the UI thread.
 * Clicking an image, changing the main image or picking a tab moves the other controls to match.
 * The activity is an action observer, added at setup, enabled on resume, disabled on pause and
 * removed on destroy.
 */
package com.sollario.psreadersdk.activity.pagebrowser;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.CustomToolbarActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.listener.PSViewListener;
import com.sollario.reader_sdk.component.listener.RequestListener;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.widget.ImageCarouselView;
import com.sollario.reader_sdk.widget.PSBaseImageView;
import com.spreedinc.providers.talrotia.ladailynews.R;

import java.util.List;

public class PSPageBrowserActivity extends CustomToolbarActivity implements IActionListener {

    // Threading
    public volatile boolean active = true;

    public static final int DEFAULT_INDEX = 0;

    /**
     * Page number to open the carousel at: -1 until setupArguments runs, then the intent's
     * pageBrowserStartPage extra, or 1 when that extra is absent.
     */
    public int startPage = -1;

    // Data objects
    public List sections;
    /**
     * Both lists stay null until the edition request completes, and loadContent skips the matching
     * part while they are null.
     */
    public List pages;
    /**
     * Maps a section's start page number to that section's tab position; created in setupViews and
     * refilled on each loadContent, so only section start pages have entries.
     */
    public SparseIntArray pageToTabIndex;
    public TextView titleView;

    // Views
    public ImageCarouselView imageCarousel;
    public TabLayout sectionTabs;

    @Override
    public final void loadContent() {
        // super.loadContent runs first; the tab and carousel work below is posted through
        // submitOnUiThread so it touches the views on the UI thread whichever thread called
        // loadContent, including the edition callback.
        super.loadContent();
        try {
            PSThreadManager.getInstance().submitOnUiThread(() -> {
                try {
                    // Builds one tab per section start page and remembers its index by page number
                    if (sections != null && sectionTabs != null) {
                        // Tabs and map are cleared together so a repeat load, such as the one from
                        // the edition callback, does not duplicate tabs or keep stale positions;
                        // pageToTabIndex comes from setupViews, which must have run first.
                        sectionTabs.removeAllTabs();
                        pageToTabIndex.clear();
                        for (Object section : sections) {
                            // Entries that are not ReaderPage are skipped and get no tab.
                            if (section instanceof ReaderPage) {
                                ReaderPage page = (ReaderPage) section;
                                TabLayout.Tab tab = sectionTabs.newTab();
                                tab.setText(page.getName());
                                tab.setTag(page);
                                // The tab count is read before addTab, so it equals the new tab's
                                // position: sections starting on pages 1 and 5 give the map {1 to
                                // 0, 5 to 1}. Two sections with the same start page leave the
                                // later position in the map.
                                pageToTabIndex.put(page.getPageNum(), sectionTabs.getTabCount());
                                // Adding without selecting keeps onTabSelected from firing, so
                                // building the tabs does not move the carousel or change the
                                // title.
                                sectionTabs.addTab(tab, false);
                            }
                        }
                    }
                    if (pages != null && imageCarousel != null) {
                        imageCarousel.setItems(pages);
                        // startPage is in page numbers, the same unit the listeners pass to
                        // setMainPage from getPageNum.
                        imageCarousel.setMainPage(startPage);
                    }
                } catch (Throwable throwable) {
                    ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_PSPageBrowserActivity");
                    ce.setInternalException(throwable);
                    ReaderManager.reportError(ce);
                }
            });
        } catch (Throwable throwable) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_PSPageBrowserActivity");
            ce.setInternalException(throwable);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    public final void setupArguments() {
        super.setupArguments();
        try {
            Intent intent = getIntent();
            if (intent != null) {
                startPage = intent.getIntExtra("pageBrowserStartPage", 1);
                String edId = intent.getStringExtra("arg_edition_id");
                // With an empty or missing edition id no request is made, so sections and pages
                // stay null and the views stay empty.
                if (!TextUtils.isEmpty(edId)) {
                    ReaderManagerInstance.getInstance().getContentManager().getEdition(edId, new RequestListener<ReaderEdition>() {
                        @Override
                        public void onCompletion(ReaderEdition result) {
                            // A null result is ignored; otherwise the lists are replaced and
                            // loadContent rebuilds the tabs and carousel from them.
                            if (result != null) {
                                sections = result.getSections();
                                pages = result.getPages();
                                loadContent();
                            }
                        }

                        @Override
                        public void onException(ContentException ce) {
                            ReaderManager.reportError(ce);
                        }
                    });
                }
            }
        } catch (Throwable throwable) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_PSPageBrowserActivity");
            ce.setInternalException(throwable);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    public final void setupViews() {
        super.setupViews();
        try {
            pageToTabIndex = new SparseIntArray();
            sectionTabs = (TabLayout) findViewById(R.id.pagebrowser_sections);

            PSViewListener.OnImageClickListener imageClickListener = new PSViewListener.OnImageClickListener() {
                @Override
                public void onImageClick(PSBaseImageView imageView) {
                    try {
                        if (imageView != null) {
                            // The image's object is cast to BaseReaderPage; any other type throws
                            // and is reported by the catch below.
                            BaseReaderPage page = (BaseReaderPage) imageView.getObject();
                            imageCarousel.setMainPage(page.getPageNum());
                            // titleView is assigned at the end of setupViews; the listener reads
                            // it only when a click arrives later.
                            titleView.setText(page.getName());
                        }
                    } catch (Throwable throwable) {
                        ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_PSPageBrowserActivity");
                        ce.setInternalException(throwable);
                        ReaderManager.reportError(ce);
                    }
                }
            };

            imageCarousel = (ImageCarouselView) findViewById(R.id.pagebrowser_imageCarousel);
            imageCarousel.setImageClickListener(imageClickListener);
            imageCarousel.setOnMainImageChangedListener(psBaseImageView -> {
                try {
                    if (psBaseImageView != null) {
                        // getTabForPage matches only section start pages, so a tab is selected
                        // only when the carousel's main image is the first page of a section; for
                        // other pages the current tab stays.
                        TabLayout.Tab tab = getTabForPage((BaseReaderPage) psBaseImageView.getObject());
                        if (tab != null) {
                            // Selecting a different tab fires onTabSelected, which calls
                            // setMainPage with that same page number and sets the title;
                            // reselecting the current tab lands in the empty onTabReselected.
                            sectionTabs.selectTab(tab);
                        }
                    }
                } catch (Throwable throwable) {
                    ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_PSPageBrowserActivity");
                    ce.setInternalException(throwable);
                    ReaderManager.reportError(ce);
                }
            });

            sectionTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        if (tab != null) {
                            Object obj = tab.getTag();
                            if (obj instanceof ReaderPage) {
                                ReaderPage page = (ReaderPage) obj;
                                // Jumps the carousel to the section's start page and shows the
                                // section name as the title.
                                imageCarousel.setMainPage(page.getPageNum());
                                titleView.setText(page.getName());
                            }
                        }
                    } catch (Throwable throwable) {
                        ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_PSPageBrowserActivity");
                        ce.setInternalException(throwable);
                        ReaderManager.reportError(ce);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            titleView = (TextView) findViewById(R.id.pagebrowser_title);
        } catch (Throwable throwable) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_PSPageBrowserActivity");
            ce.setInternalException(throwable);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    public final void setupComponents() {
        super.setupComponents();
        try {
            // Registered once here; doPostOnResume, onPause and onDestroy enable, disable and
            // remove this same observer, so these calls must stay paired.
            ReaderManagerInstance.getInstance().getActionManager().addObserver(this);
        } catch (Throwable throwable) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_PSPageBrowserActivity");
            ce.setInternalException(throwable);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    public final void doPostOnResume(boolean onlyIfReady) {
        super.doPostOnResume(onlyIfReady);
        try {
            ReaderManagerInstance.getInstance().getActionManager().enableObserver(this);
        } catch (Throwable throwable) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_PSPageBrowserActivity");
            ce.setInternalException(throwable);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    public final IConfigNavigationBar getConfigHeaderNavBar() {
        return getConfig().getPageBrowser().getHeader();
    }

    @Override
    public final IConfigNavigationBar getConfigFooterNavBar() {
        return getConfig().getPageBrowser().getFooter();
    }

    @Override
    public final PSConfigGenericViewSettings getConfigSettings() {
        return getConfig().getPageBrowser().getSettings();
    }

    @Override
    public final int getLayout() {
        return R.layout.activity_pagebrowser;
    }

    /**
     * Looks the page number up in pageToTabIndex, using -1 for no entry. With the map {1 to 0, 5
     * to 1}, page 5 returns the tab at position 1 and page 3 returns null; null is also returned
     * when the map is missing, the position has no tab, or the lookup throws, for example on a
     * null page.
     */
    public final TabLayout.Tab getTabForPage(BaseReaderPage page) {
        try {
            if (pageToTabIndex != null) {
                int tabIndex = pageToTabIndex.get(page.getPageNum(), -1);
                if (tabIndex > -1) {
                    TabLayout.Tab tab = sectionTabs.getTabAt(tabIndex);
                    if (tab != null) {
                        return tab;
                    }
                }
            }
        } catch (Throwable throwable) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_PSPageBrowserActivity");
            ce.setInternalException(throwable);
            ReaderManager.reportError(ce);
        }
        return null;
    }

    @Override
    public final boolean handleAction(Action action) {
        if (action != null) {
            try {
                Action.ActionName name = action.getName();
                action.getParams();
                // Only CLOSE_VIEW and NOT_SUPPORTED are consumed; any other name, a null action or
                // an exception returns false, leaving the action unhandled here.
                switch (name) {
                    case CLOSE_VIEW:
                        // Closing goes through onBackPressed, so it leaves the screen the same way
                        // the back button does.
                        onBackPressed();
                        Log.d("PS_PSPageBrowserActivity", "Action: " + name);
                        return true;
                    case NOT_SUPPORTED:
                        ReaderManagerInstance.getInstance().getActionManager().handleNotSupported(this, action);
                        return true;
                }
            } catch (Throwable throwable) {
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_PSPageBrowserActivity");
                ce.setInternalException(throwable);
                ReaderManager.reportError(ce);
            }
        }
        return false;
    }

    @Override
    public final void onPause() {
        try {
            // Disabled before super.onPause, matching the enableObserver call in doPostOnResume.
            ReaderManagerInstance.getInstance().getActionManager().disableObserver(this);
        } catch (Throwable throwable) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_PSPageBrowserActivity");
            ce.setInternalException(throwable);
            ReaderManager.reportError(ce);
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        try {
            // Removes the observer added in setupComponents before the activity is torn down.
            ReaderManagerInstance.getInstance().getActionManager().removeObserver(this);
        } catch (Throwable throwable) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_PSPageBrowserActivity");
            ce.setInternalException(throwable);
            ReaderManager.reportError(ce);
        }
        super.onDestroy();
    }

}
