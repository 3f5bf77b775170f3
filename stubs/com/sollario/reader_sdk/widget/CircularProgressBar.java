// Stand-in for com.sollario.reader_sdk.widget.CircularProgressBar of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A download progress ring: a determinate progress bar (0-100) in a set colour. */
public class CircularProgressBar extends ProgressBar {
    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void setColor(int colour) {
        setProgressTintList(ColorStateList.valueOf(colour));
        setIndeterminateTintList(ColorStateList.valueOf(colour));
    }

    /** Shows the percentage (0-100), rounded. */
    public void setProgress(float percent) {
        setProgress(Math.round(percent));
    }
}
