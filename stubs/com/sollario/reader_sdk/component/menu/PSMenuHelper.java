// Stand-in for com.sollario.reader_sdk.component.menu.PSMenuHelper of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.menu;

import android.view.View;
import android.view.ViewGroup;

/** Helpers of the side menu. */
public final class PSMenuHelper {
    private PSMenuHelper() {}

    /** Sets the view's layout params. */
    public static void applyLayoutParams(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
    }
}
