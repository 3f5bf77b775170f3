/*
 * Enlarges a button's touch area by giving its parent a TouchDelegate whose rectangle is the
 * button's hit rectangle grown on all sides.
 */
package com.dorbeza.specialsection;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Posted on a save button's parent once it is laid out: widens the button's touch area by 12dp on
 * each side, so the small icon is easy to hit.
 */
class SaveButtonTouchAreaRunnable implements Runnable {
    private final View button;
    private final View parent;

    SaveButtonTouchAreaRunnable(View button, View parent) {
        this.button = button;
        this.parent = parent;
    }

    @Override
    public void run() {
        // 12dp is converted to pixels; at density 2.0, extra is 24, so a 48x48 hit rectangle grows
        // to 96x96.
        int extra = (int) (12 * button.getResources().getDisplayMetrics().density);
        Rect area = new Rect();
        // getHitRect gives the rectangle in the parent's coordinates, which is what the parent's
        // TouchDelegate works in.
        button.getHitRect(area);
        area.inset(-extra, -extra);
        parent.setTouchDelegate(new TouchDelegate(area, button));
    }
}
