// Stand-in for the e-newspaper reader SDK's merged listener class
// (com.sollario.reader_sdk.activity.ActionRunnable); only the branch the article web embeds use.
package com.sollario.reader_sdk.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * One listener type for several targets, its kind picking the branch. Kind 1 is the touch listener
 * of a web view inside a scrolling list: while a finger is on the web view the list does not take
 * the gesture, so the page inside can scroll; the web view still handles the touch itself.
 */
public class ActionRunnable implements View.OnTouchListener {
    private final int kind;

    public ActionRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (kind == 1) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                int action = event.getActionMasked();
                parent.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
            }
        }
        return false;
    }
}
