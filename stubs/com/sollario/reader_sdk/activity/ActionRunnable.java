// Stand-in for com.sollario.reader_sdk.activity.ActionRunnable of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch step chosen by kind. Kind 1 keeps an embedded view's own scrolling: while a touch goes
 * on, the view's parents may not take it over.
 */
public class ActionRunnable implements View.OnTouchListener {
    private final int kind;

    public ActionRunnable(int kind) {
        this.kind = kind;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (kind == 1 && v.getParent() != null) {
            boolean ending = event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
            v.getParent().requestDisallowInterceptTouchEvent(!ending);
        }
        return false;
    }
}
