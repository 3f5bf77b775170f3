/*
 * Forwards each click, with the clicked view, to Listener._internalCallbackOnClick, where the
 * binding runs its click expression.
 */
package com.dorbeza.generated.callback;

import android.view.View;

/**
 * Click listener that data binding attaches for a layout's click expression: it hands the click to
 * the binding that made it.
 */
public final class OnClickListener implements View.OnClickListener {
    /**
     * The binding that made this listener; final, so it is fixed for the listener's life.
     */
    final Listener mListener;

    public OnClickListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View callbackArg_0) {
        // the app has a single click expression, so its source id is always the first
        mListener._internalCallbackOnClick(1, callbackArg_0);
    }

    /**
     * Implemented by generated bindings. sourceId tells which click expression a click belongs to.
     */
    public interface Listener {
        void _internalCallbackOnClick(int sourceId, View callbackArg_0);
    }
}
