// Stand-in for com.sollario.reader_sdk.component.styling.ViewVisibilityRunnable of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.styling;

import android.view.View;

/** A posted step on a view; kind 2 sets the view's visibility. */
public class ViewVisibilityRunnable implements Runnable {
    private final View view;
    private final int value;
    private final int kind;

    public ViewVisibilityRunnable(View view, int value, int kind) {
        this.view = view;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2 && view != null) view.setVisibility(value);
    }
}
