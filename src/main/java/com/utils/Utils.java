/*
 * View helpers that ignore a null view. The toolbar helper remembers the toolbar's own top padding
 * once, then adds the status bar's inset to it on every inset pass; the other methods are plain
 * aliases of the two real ones.
 */
package com.utils;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * View helpers of the screens: colouring a view's background and keeping a toolbar clear of the
 * status bar when the screen draws under it.
 */
public class Utils {

    /** Pads the toolbar's top by the status bar's height, once the window's insets are known. */
    public void setupToolbar(View toolbar) {
        // A null toolbar gets no listener at all.
        if (toolbar == null) {
            return;
        }
        // Read once, outside the listener, so repeated passes don't stack: with 8 px of padding
        // and a 24 px bar, the top stays 32 px on every pass, not 56 px on the second.
        final int top = toolbar.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            view.setPadding(view.getPaddingLeft(), top + bars.top, view.getPaddingRight(), view.getPaddingBottom());
            // Returned as received, not consumed.
            return insets;
        });
        // Asks for a fresh pass, so the padding also applies when insets were dispatched before
        // the listener was set.
        ViewCompat.requestApplyInsets(toolbar);
    }

    /** Same as {@link #setupToolbar(View)}. */
    public void adjustToolbar(View toolbar) {
        setupToolbar(toolbar);
    }

    /**
     * A null view is skipped.
     */
    public void setBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /** Same as {@link #setBackgroundColor(View, int)}. */
    public void applyColor(View view, int color) {
        setBackgroundColor(view, color);
    }

    /** Same as {@link #setBackgroundColor(View, int)}. */
    public void applyBackgroundColor(View view, int color) {
        setBackgroundColor(view, color);
    }
}
