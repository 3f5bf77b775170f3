// Stand-in for com.sollario.reader_sdk.fragment.pagebrowser.PSPageBrowserFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.pagebrowser;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.listener.IBrowsable;
import com.sollario.reader_sdk.component.object.content.PageBrowserPage;
import com.sollario.reader_sdk.component.object.content.ReaderSection;

import java.util.ArrayList;
import java.util.List;

/**
 * The page browser with its look: one tab per section (named by getTextForSectionTab, selected
 * tabs in the selected typeface), thumbnails built by buildPageBrowserPage with buildImageOptions,
 * and switches for the close button, titles, dividers, skip buttons and margins.
 */
public abstract class PSPageBrowserFragment<T extends IBrowsable> extends PageBrowserFragment<T> {
    public View mJumpControlsView;
    public boolean mIsPopup;
    public boolean mShowPageNumbers = true;

    /** Opens the browsable: the reader goes to it (an edition opens, a page is jumped to). */
    public static void openBrowsable(PSPageBrowserFragment<?> fragment, IBrowsable browsable) {
        if (browsable == null) return;
        Action action = new Action(Action.ActionName.OPEN_BOOKMARK, fragment.getClass().getSimpleName());
        action.addParam(Action.ActionParam.EDITION_GUID, browsable.getEditionGuid());
        action.addParam(Action.ActionParam.PAGE_GUID, browsable.getId());
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    public void setShowPageNumbers(boolean show) { mShowPageNumbers = show; }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);
        mJumpControlsView = rootView.findViewById(R.id.ps_pagebrowser_jumpControls);
        if (mJumpControlsView != null) mJumpControlsView.setVisibility(mEnableSkipBtns ? View.VISIBLE : View.GONE);
        setTabColours();
    }

    public ImageOptions buildImageOptions() {
        ImageOptions options = new ImageOptions();
        options.placeholderResource = R.drawable.pagebrowser_placeholder;
        options.fallbackResource = R.drawable.pagebrowser_fallback;
        return options;
    }

    /** The thumbnail of a page: its id, names, date, image and number. */
    public PageBrowserPage buildPageBrowserPage(T page) {
        PageBrowserPage item = new PageBrowserPage();
        if (page == null) return item;
        item.setId(page.getId());
        item.name = page.getName();
        item.displayName = page.getDisplayName();
        item.date = page.getDate();
        item.url = page.getImage();
        item.lastModified = page.getLastModified();
        item.editionGuid = page.getEditionGuid();
        item.number = mPages != null ? mPages.indexOf(page) + 1 : 0;
        return item;
    }

    @Override
    public void loadContent() {
        if (mPages == null || mImageCarouselView == null) return;
        List<PageBrowserPage> items = new ArrayList<>(mPages.size());
        for (T page : mPages) items.add(buildPageBrowserPage(page));
        mImageCarouselView.setItems(items);
        updateTabs(null);
        if (mStartPage > 0) mImageCarouselView.setMainPage(mStartPage);
    }

    /** Rebuilds the section tabs and selects the page's one. */
    public void updateTabs(T page) {
        if (mSectionTabs == null) return;
        if (mSectionTabs.getTabCount() != mSections.size()) {
            mSectionTabs.removeAllTabs();
            for (ReaderSection section : mSections) {
                TabLayout.Tab tab = mSectionTabs.newTab().setText(getTextForSectionTab(section));
                mSectionTabs.addTab(tab, false);
                updateTab(tab);
            }
        }
        TabLayout.Tab selected = page != null ? findTabForPage(page) : mSectionTabs.getTabAt(0);
        for (int i = 0; i < mSectionTabs.getTabCount(); i++) {
            TabLayout.Tab tab = mSectionTabs.getTabAt(i);
            setTabAppearance(tab, tab == selected);
        }
        if (selected != null && !selected.isSelected()) selected.select();
    }

    /** Builds the section tabs again from the sections. */
    public void updateSectionTabs() {
        if (mSectionTabs == null) return;
        mSectionTabs.removeAllTabs();
        for (ReaderSection section : mSections) {
            TabLayout.Tab tab = mSectionTabs.newTab().setText(getTextForSectionTab(section));
            mSectionTabs.addTab(tab, false);
            updateTab(tab);
        }
    }

    /** The selected section tab, or null. */
    public TabLayout.Tab getCurrentTab() {
        if (mSectionTabs == null || mSectionTabs.getSelectedTabPosition() < 0) return null;
        return mSectionTabs.getTabAt(mSectionTabs.getSelectedTabPosition());
    }

    /** Sets up a new tab's look. */
    public void updateTab(TabLayout.Tab tab) {
        setTabAppearance(tab, tab != null && tab.isSelected());
    }

    /** Selected tabs use the selected typeface, others the default one. */
    public void setTabAppearance(TabLayout.Tab tab, boolean selected) {
        if (tab == null || !(tab.getCustomView() instanceof TextView)) return;
        ((TextView) tab.getCustomView()).setTypeface(selected ? getSelectedTabTypeface() : getDefaultTabTypeface());
    }

    /** Colours the tab strip with the reader's styling. */
    public void setTabColours() {
        if (mSectionTabs != null) ReaderManagerInstance.getInstance().getStylingManager().applyBackgroundColor(mSectionTabs, "reader_primary");
    }

    public Typeface getSelectedTabTypeface() {
        return mPrimaryFont != null ? mPrimaryFont : Typeface.DEFAULT_BOLD;
    }

    public Typeface getDefaultTabTypeface() {
        return mSecondaryFont != null ? mSecondaryFont : Typeface.DEFAULT;
    }

    public String getTextForSectionTab(ReaderSection section) {
        return section != null && section.name != null ? section.name : "";
    }

    /** The tab of the last section that starts at or before the page. */
    @Override
    public TabLayout.Tab findTabForPage(T page) {
        if (mSectionTabs == null || mPages == null) return null;
        int position = mPages.indexOf(page) + 1;
        for (int i = mSections.size() - 1; i >= 0; i--) {
            if (position >= mSections.get(i).startPage) return mSectionTabs.getTabAt(i);
        }
        return null;
    }

    @Override
    public void onSectionTabSelected(TabLayout.Tab tab) {
        super.onSectionTabSelected(tab);
        if (tab != null && tab.getPosition() < mSections.size()) trackSectionSelected(mSections.get(tab.getPosition()));
    }

    /** Tells the host a section was chosen (SECTION_SELECTED). */
    public void trackSectionSelected(ReaderSection section) {
        Action action = new Action(Action.ActionName.SECTION_SELECTED, getClass().getSimpleName());
        action.addParam(Action.ActionParam.SECTION_NAME, section.name);
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    /** Scrolls the carousel to the start page (posted once the carousel has its items). */
    public void scrollToCurrentPage() {
        if (mImageCarouselView != null && mStartPage > 0) mImageCarouselView.setMainPage(mStartPage);
    }
}
