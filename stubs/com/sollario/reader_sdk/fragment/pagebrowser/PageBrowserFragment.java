// Stand-in for com.sollario.reader_sdk.fragment.pagebrowser.PageBrowserFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.pagebrowser;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.material.tabs.TabLayout;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.listener.IBrowsable;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderSection;
import com.sollario.reader_sdk.fragment.BaseFragment;
import com.sollario.reader_sdk.widget.ImageCarouselView;

import java.util.ArrayList;
import java.util.List;

/**
 * The page browser: thumbnails of the pages (mPages) in a carousel with section tabs (mSections).
 * Tapping a thumbnail opens its page (OPEN_BOOKMARK with its number) and closes the browser.
 * Arguments: "arg_pagenum" (the page to start at), "arg_manual_load" (wait for loadContent).
 */
public abstract class PageBrowserFragment<T extends IBrowsable> extends BaseFragment implements IActionListener {
    public List<T> mPages;
    public List<ReaderSection> mSections = new ArrayList<>();
    public int mStartPage;
    public ReaderEdition mPageCollection;
    public ImageCarouselView mImageCarouselView;
    public TabLayout mSectionTabs;
    public int mVisibility = View.VISIBLE;
    public boolean mManualLoad;
    /** Display switches set by the opener: title, strip and tab strip, dividers, skip buttons, top margin, item spacing. */
    public boolean mShowTopTitle = true;
    public boolean mShowTopStrip = true;
    public boolean mShowDividers = true;
    public boolean mEnableSkipBtns = true;
    public boolean mApplyTopMargin = true;
    public boolean mApplyItemDecoration;
    public boolean mShowTabStrip = true;
    /** The loading indicator, if the layout has one. */
    public ProgressBar mProgressBar;

    @Override
    public int getLayout() {
        return R.layout.ps_pagebrowser;
    }

    public void setPages(List<T> pages) { mPages = pages; }
    public List<T> getPages() { return mPages; }
    public void setSections(List<ReaderSection> sections) { mSections = sections != null ? sections : new ArrayList<>(); }
    public List<ReaderSection> getSections() { return mSections; }
    public void setPageCollection(ReaderEdition edition) { mPageCollection = edition; }
    public void setShowTopTitle(boolean show) { mShowTopTitle = show; }
    public void setShowTopStrip(boolean show) { mShowTopStrip = show; }
    public void setShowDividers(boolean show) { mShowDividers = show; }
    public void setEnableSkipBtns(boolean enable) { mEnableSkipBtns = enable; }
    public void setApplyTopMargin(boolean apply) { mApplyTopMargin = apply; }
    public void setApplyItemDecoration(boolean apply) { mApplyItemDecoration = apply; }
    public void setShowTabStrip(boolean show) {
        mShowTabStrip = show;
        if (mSectionTabs != null) mSectionTabs.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args == null) return;
        mStartPage = args.getInt("arg_pagenum", mStartPage);
        mManualLoad = args.getBoolean("arg_manual_load", mManualLoad);
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);
        mImageCarouselView = rootView.findViewById(R.id.ps_pagebrowser_carousel);
        mSectionTabs = rootView.findViewById(R.id.ps_tabs);
        if (mSectionTabs != null && !mShowTabStrip) mSectionTabs.setVisibility(View.GONE);
        if (mImageCarouselView != null) {
            mImageCarouselView.setOnMainImageChangedListener(image -> {
                int index = mImageCarouselView.getMainPage() - 1;
                onIndexClickedListener(image, index);
            });
        }
        if (mSectionTabs != null) {
            mSectionTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) { onSectionTabSelected(tab); }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {}

                @Override
                public void onTabReselected(TabLayout.Tab tab) {}
            });
        }
    }

    /** Observes actions while it exists (added in setupComponents, removed in onDestroy). */
    @Override
    public void setupComponents() {
        super.setupComponents();
        ReaderManagerInstance.getInstance().getActionManager().addObserver(this);
        ReaderManagerInstance.getInstance().getActionManager().enableObserver(this);
    }

    /** CLOSE_VIEW from the browser closes it. */
    @Override
    public boolean handleAction(Action action) {
        if (action == null || action.getName() != Action.ActionName.CLOSE_VIEW || !"PAGE_BROWSER".equals(action.getOrigin()) || !usable()) return false;
        getParentFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void doPostOnCreateView(boolean restored) {
        super.doPostOnCreateView(restored);
        fetchContents();
    }

    /** Gets the pages to show; here they are the ones set. */
    public void fetchContents() {
        obtainedPagesFromDB(mPages);
    }

    /** The pages are there: shown at once. */
    public void obtainedPagesFromDB(List<?> pages) {
        loadContent();
    }

    /** Shows the section tabs and the pages and moves to the start page. */
    public abstract void loadContent();

    /** The tab of the section the page is in, or null. */
    public abstract TabLayout.Tab findTabForPage(T page);

    /** The shown page moved to position. */
    public void handlePageChanged(int position, T page) {
        TabLayout.Tab tab = page != null ? findTabForPage(page) : null;
        if (tab != null && !tab.isSelected()) tab.select();
    }

    /** A section tab was chosen: the carousel moves to the section's first page. */
    public void onSectionTabSelected(TabLayout.Tab tab) {
        if (tab == null || mImageCarouselView == null) return;
        int index = tab.getPosition();
        if (index < mSections.size()) mImageCarouselView.setMainPage(mSections.get(index).startPage);
    }

    /** A thumbnail was tapped: the reader goes to that page and the browser closes. */
    public void onIndexClickedListener(View view, int index) {
        if (mPages == null || index < 0 || index >= mPages.size()) return;
        T page = mPages.get(index);
        handlePageChanged(index, page);
        Action open = new Action(Action.ActionName.OPEN_BOOKMARK, getClass().getSimpleName());
        open.addParam(Action.ActionParam.PAGE_NUM, index + 1);
        open.addParam(Action.ActionParam.PAGE_GUID, page.getId());
        ReaderManagerInstance.getInstance().getActionManager().notify(open);
        Action close = new Action(Action.ActionName.CLOSE_VIEW, "PAGE_BROWSER");
        close.addParam(Action.ActionParam.VISIBILITY, View.GONE);
        ReaderManagerInstance.getInstance().getActionManager().notify(close);
    }

    /** The page at the carousel position, or null. */
    public T getPageForPosition(int position) {
        return mPages != null && position >= 0 && position < mPages.size() ? mPages.get(position) : null;
    }

    @Override
    public void onDestroy() {
        if (ReaderManagerInstance.getInstance() != null) ReaderManagerInstance.getInstance().getActionManager().removeObserver(this);
        mImageCarouselView = null;
        super.onDestroy();
    }
}
