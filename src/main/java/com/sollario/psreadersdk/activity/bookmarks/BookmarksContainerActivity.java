/*
 * Sets up the pager and its tabs in setupViews, fills them in loadContent through updateItems, and
 * answers closing and unsupported actions. The activity watches the action manager across its
 * lifecycle: it is added in setupComponents, enabled in doPostOnResume, disabled in onPause and
 * removed in onDestroy.
 */
package com.sollario.psreadersdk.activity.bookmarks;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.TabbedToolbarActivity;
import com.sollario.reader_sdk.adapter.PSContentAdapter;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.reader.PSReaderPager;
import com.spreedinc.providers.talrotia.ladailynews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the bookmarks and downloads screens: a pager of content lists under tabs, one tab per
 * item of the adapter (by default the bookmarked pages). Tabs switch by tapping them; the pager
 * does not swipe, so the lists inside keep their own gestures.
 */
public abstract class BookmarksContainerActivity extends TabbedToolbarActivity {

    public PSReaderPager mViewPager;
    public PSContentAdapter mAdapter;

    /** A new adapter for the tabs. */
    public PSContentAdapter getAdapter() {
        return new PSContentAdapter(getSupportFragmentManager(), null);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // Any failure while finding or wiring the views is reported as a ContentException, not
        // thrown.
        try {
            mViewPager = findViewById(R.id.ps_bookmarks_pager);
            mAdapter = getAdapter();
            if (mViewPager != null) {
                mViewPager.setAdapter(mAdapter);
                // The tab layout is optional; without it the pager is set up all the same.
                if (mTabLayout != null) mTabLayout.setupWithViewPager(mViewPager);
                disablePageSwipe();
            }
        } catch (Throwable throwable) {
            report(throwable);
        }
    }

    @Override
    public void setupComponents() {
        super.setupComponents();
        ReaderManagerInstance.getInstance().getActionManager().addObserver(this);
    }

    /** One tab: the bookmarked pages. */
    @Override
    public void loadContent() {
        // A single ReaderPage stands for the bookmarks tab.
        List<Object> items = new ArrayList<>(1);
        items.add(new ReaderPage());
        updateItems(items);
    }

    /** Gives the adapter its items, one per tab, and ends the loading state. */
    public void updateItems(List items) {
        // With no adapter the items are dropped, yet the load callback and the progress bar still
        // end the loading state.
        if (mAdapter != null) mAdapter.setItems(items);
        if (mContentLoadCallback != null) mContentLoadCallback.loaded(true);
        hideProgressBar();
    }

    public void disablePageSwipe() {
        if (mViewPager != null) mViewPager.enablePageSwipe(false);
    }

    @Override
    protected void doPostOnResume(boolean resumedAgain) {
        super.doPostOnResume(resumedAgain);
        ReaderManagerInstance.getInstance().getActionManager().enableObserver(this);
    }

    @Override
    public boolean handleAction(Action action) {
        // A null action or name is left to other handlers by returning false.
        if (action == null || action.getName() == null) return false;
        switch (action.getName()) {
            case CLOSE_VIEW:
                // Closing the view is handled like the back button.
                onBackPressed();
                return true;
            case NOT_SUPPORTED:
                ReaderManagerInstance.getInstance().getActionManager().handleNotSupported(this, action);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onPause() {
        // The observer is disabled before the parent's pause runs, so actions stop reaching a
        // paused screen.
        ReaderManagerInstance.getInstance().getActionManager().disableObserver(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ReaderManagerInstance.getInstance().getActionManager().removeObserver(this);
        super.onDestroy();
    }

    private void report(Throwable throwable) {
        // The activity's name is the tag, and the throwable is attached as the inner exception.
        ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_BookmarksContainerActivity");
        ce.setInternalException(throwable);
        ReaderManager.reportError(ce);
    }
}
