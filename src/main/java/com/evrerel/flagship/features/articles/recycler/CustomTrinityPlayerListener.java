/*
 * Fan-out listener for audio player callbacks: each event or error goes to every registered
 * receiver, callbacks first and then listeners, each list in the order its entries were added.
 */
package com.evrerel.flagship.features.articles.recycler;

import ai.galvenor.sdk.TrinityException;
import ai.galvenor.sdk.TrinityPlayerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Passes the audio players' events and errors on to the article's layout managers: callbacks are
 * those of the article bodies, listeners that of the pager.
 */
public class CustomTrinityPlayerListener implements TrinityPlayerListener {
    /**
     * Plain ArrayLists: add or remove entries outside a dispatch, because changing a list while it
     * is looped over throws ConcurrentModificationException.
     */
    public final List<TrinityPlayerListener> callbacks = new ArrayList<>();
    public final List<TrinityPlayerListener> listeners = new ArrayList<>();

    @Override
    public void onEvent(Map<?, ?> event) {
        // An exception thrown by one receiver stops the rest from being told.
        for (TrinityPlayerListener callback : callbacks) {
            callback.onEvent(event);
        }
        for (TrinityPlayerListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    @Override
    public void onError(TrinityException error) {
        for (TrinityPlayerListener callback : callbacks) {
            callback.onError(error);
        }
        for (TrinityPlayerListener listener : listeners) {
            listener.onError(error);
        }
    }
}
