/*
 * Shows the downloads screen by reusing the bookmarks container and pointing its layout and its
 * header, footer and settings lookups at the downloads section of the config, all marked final.
 * loadContent hands the container a fixed two-item list, which a PSDownloadsAdapter built on the
 * support fragment manager renders. A saved page is opened through the OPEN_SAVED_PAGE action: the
 * edition id and page options go to the reader manager, and this screen finishes once the reader
 * reports ready. Every Throwable caught here goes to ReaderManager.reportError instead of escaping
 * to the caller.
 */
package com.sollario.psreadersdk.activity.bookmarks;

import android.util.Log;

import com.sollario.psreadersdk.adapter.bookmarks.PSDownloadsAdapter;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.adapter.PSContentAdapter;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.listener.ReaderReadyListener;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderDataObject;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.spreedinc.providers.talrotia.ladailynews.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PSDownloadsContainerActivity extends PSBookmarksContainerActivity {

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void loadContent() {
        try {
            // The list is raw-typed and holds exactly one new ReaderEdition followed by one new
            // ReaderPage; nothing is fetched here, so updateItems always gets these two entries in
            // this order.
            ArrayList items = new ArrayList<>(2);
            items.add(new ReaderEdition());
            items.add(new ReaderPage());
            updateItems(items);
        } catch (Throwable throwable) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_PSDownloadsContainerActivity");
            ce.setInternalException(throwable);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    public final PSContentAdapter getAdapter() {
        // Each call returns a new adapter instance, with null as the second argument, so repeated
        // calls never hand back the same adapter.
        return new PSDownloadsAdapter(getSupportFragmentManager(), null);
    }

    @Override
    public final int getLayout() {
        return R.layout.ps_downloads_container_activity;
    }

    @Override
    public final IConfigNavigationBar getConfigHeaderNavBar() {
        return getConfig().getDownloads().getHeader();
    }

    @Override
    public final IConfigNavigationBar getConfigFooterNavBar() {
        return getConfig().getDownloads().getFooter();
    }

    @Override
    public final PSConfigGenericViewSettings getConfigSettings() {
        return getConfig().getDownloads().getSettings();
    }

    @Override
    public final boolean handleAction(Action action) {
        if (action != null) {
            try {
                Action.ActionName name = action.getName();
                HashMap<Action.ActionParam, Object> params = action.getParams();
                switch (name) {
                    case OPEN_SAVED_PAGE:
                        if (params != null) {
                            Object pageId = params.get(Action.ActionParam.PAGE_GUID);
                            Object pageType = params.get(Action.ActionParam.PAGE_TYPE);
                            Object pageNumber = params.get(Action.ActionParam.PAGE_NUM);
                            Object editionId = params.get(Action.ActionParam.EDITION_GUID);
                            // Only the edition id and page type are type-checked, and the page
                            // type is not used past this test; PAGE_NUM must be an Integer and
                            // PAGE_GUID a String when present, or the casts below throw and the
                            // outer catch reports the error before falling through to the
                            // superclass.
                            if (editionId instanceof String && pageType instanceof String) {
                                ContentOptions options = new ContentOptions();
                                options.pageNum = (Integer) pageNumber;
                                options.pageId = (String) pageId;
                                ReaderManagerInstance.getInstance().loadReader(this, (String) editionId, options, new ReaderReadyListener() {
                                    @Override
                                    public void onReady(ReaderDataObject reader) {
                                        try {
                                            // Finishing here takes the downloads list off the back
                                            // stack once the reader for the chosen edition is
                                            // ready.
                                            finish();
                                        } catch (Throwable throwable) {
                                            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_PSDownloadsContainerActivity");
                                            ce.setInternalException(throwable);
                                            ReaderManager.reportError(ce);
                                        }
                                    }
                                });
                            }
                        }
                        // OPEN_SAVED_PAGE is always consumed, even when params are missing or the
                        // type checks fail and no reader load was started.
                        Log.d("PS_PSDownloadsContainerActivity", "Action: " + name);
                        return true;
                }
            } catch (Throwable throwable) {
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_PSDownloadsContainerActivity");
                ce.setInternalException(throwable);
                ReaderManager.reportError(ce);
            }
        }
        // Reached for a null action, any action name other than OPEN_SAVED_PAGE, or after an
        // exception in the branch above.
        return super.handleAction(action);
    }

    @Override
    public final void disablePageSwipe() {
        try {
            // With a null inherited pager the call does nothing; otherwise swiping between its
            // pages is turned off.
            if (mViewPager != null) {
                mViewPager.enablePageSwipe(false);
            }
        } catch (Throwable throwable) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, "PS_PSDownloadsContainerActivity");
            ce.setInternalException(throwable);
            ReaderManager.reportError(ce);
        }
    }

}
