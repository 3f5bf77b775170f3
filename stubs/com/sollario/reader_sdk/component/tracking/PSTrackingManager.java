// Stand-in for com.sollario.reader_sdk.component.tracking.PSTrackingManager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.tracking;

import android.app.Application;
import android.util.Log;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;

import java.util.HashMap;

/**
 * Base of the host's tracking: it knows the reader manager and follows the edition and page in
 * view (from the EDITION and PAGE of EDITION_LOADED and PAGE_CHANGED); the base only logs events.
 */
public class PSTrackingManager {
    public IReaderManager mReaderManager;
    /** The app (null without a reader manager). */
    public Application mApplication;
    public PageCollection mCurrentEdition;
    public BaseReaderPage mCurrentPage;
    private final IActionListener currentFollower = this::followCurrent;

    public PSTrackingManager(IReaderManager manager) {
        mReaderManager = manager;
        mApplication = manager != null ? (Application) manager.getApplicationContext().getApplicationContext() : null;
        if (manager != null) {
            manager.getActionManager().addObserver(currentFollower);
            manager.getActionManager().enableObserver(currentFollower);
        }
    }

    private boolean followCurrent(Action action) {
        if (action == null || action.getName() == null) return false;
        if (action.getName() == Action.ActionName.EDITION_LOADED || action.getName() == Action.ActionName.PAGE_CHANGED) {
            Object edition = action.getParam(Action.ActionParam.EDITION);
            if (edition instanceof PageCollection) mCurrentEdition = (PageCollection) edition;
            Object page = action.getParam(Action.ActionParam.PAGE);
            if (page instanceof BaseReaderPage) mCurrentPage = (BaseReaderPage) page;
        }
        return false;
    }

    public boolean enable() {
        return true;
    }

    public boolean trackEvent(String event, HashMap<String, Object> params) {
        Log.d("PS_TrackingManager", event + " " + params);
        return event != null;
    }
}
