// Stand-in for the action manager of the e-newspaper reader engine (vendor library, not served); the engine's class name is not known.
package com.sollario.reader_sdk.component.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps the observers with their enabled state and delivers actions to them on the calling thread. */
public class PSActionManager implements IActionManager {
    private static final String TAG = "PS_ActionManager";

    private final ReaderManager readerManager;
    private final Map<IActionListener, Boolean> observers = new LinkedHashMap<>();

    public PSActionManager(ReaderManager readerManager) {
        this.readerManager = readerManager;
    }

    @Override
    public synchronized void addObserver(IActionListener observer) {
        if (observer != null && !observers.containsKey(observer)) observers.put(observer, Boolean.FALSE);
    }

    @Override
    public synchronized void removeObserver(IActionListener observer) {
        observers.remove(observer);
    }

    @Override
    public synchronized void enableObserver(IActionListener observer) {
        if (observer != null) observers.put(observer, Boolean.TRUE);
    }

    @Override
    public synchronized void disableObserver(IActionListener observer) {
        if (observer != null && observers.containsKey(observer)) observers.put(observer, Boolean.FALSE);
    }

    @Override
    public boolean notify(Action action) {
        if (action == null) return false;
        List<IActionListener> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<IActionListener, Boolean> entry : observers.entrySet()) {
                if (entry.getValue() || action.forceNotify) targets.add(entry.getKey());
            }
        }
        boolean handled = false;
        for (IActionListener observer : targets) {
            try {
                handled |= observer.handleAction(action);
            } catch (Throwable t) {
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        }
        return handled;
    }

    @Override
    public void addDefaultParams(Action action) {
        if (action == null || readerManager == null) return;
        ReaderEdition edition = readerManager.getCurrentEdition();
        if (edition == null) return;
        putIfAbsent(action, Action.ActionParam.EDITION_GUID, edition.getEditionGuid());
        putIfAbsent(action, Action.ActionParam.EDITION_NAME, edition.getName());
        putIfAbsent(action, Action.ActionParam.PUBLICATION_GUID, edition.getPublicationId());
        putIfAbsent(action, Action.ActionParam.PUBLICATION_NAME, readerManager.getPublicationNameFromGuid(edition.getPublicationId()));
        putIfAbsent(action, Action.ActionParam.DATE, edition.getDate());
    }

    private static void putIfAbsent(Action action, Action.ActionParam param, Object value) {
        if (value != null && action.getParam(param) == null) action.addParam(param, value);
    }

    @Override
    public boolean handleNotSupported(Context context, Action action) {
        if (context == null || action == null || action.getName() == null) return false;
        Object uri = action.getParam(Action.ActionParam.URI);
        try {
            switch (action.getName()) {
                case OPEN_URI:
                    if (uri == null) return false;
                    start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())));
                    return true;
                case OPEN_EMAIL:
                    Object email = action.getParam(Action.ActionParam.EMAIL);
                    if (email == null) return false;
                    start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
                    return true;
                case CLOSE_VIEW:
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                        return true;
                    }
                    return false;
                default:
                    Log.d(TAG, "not supported: " + action);
                    return false;
            }
        } catch (ActivityNotFoundException e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
            return false;
        }
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
