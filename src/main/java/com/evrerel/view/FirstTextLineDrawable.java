/*
 * A leading-margin span. getLeadingMargin reserves space on the first line only, and
 * drawLeadingMargin paints the drawable in that space at its intrinsic size.
 */
package com.evrerel.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.View;

/**
 * Draws an indicator (a bullet, a dot) in front of the first line of a text, centred on that line,
 * and indents the first line by the indicator's width plus half of it as a gap.
 */
public class FirstTextLineDrawable implements LeadingMarginSpan.LeadingMarginSpan2 {
    public final Drawable drawable;
    public final View view;

    public FirstTextLineDrawable(Drawable drawable, View view) {
        this.drawable = drawable;
        this.view = view;
    }

    private int width() {
        // A negative intrinsic width, meaning no intrinsic size, counts as 0 and gives no margin.
        return Math.max(0, drawable.getIntrinsicWidth());
    }

    @Override
    public int getLeadingMarginLineCount() {
        return 1;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // For example, a 12 px indicator gives a 12 + 6 = 18 px indent.
        return first ? width() + width() / 2 : 0;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // Draws only on the line where the span starts, so text that holds only a later part of
        // the span draws nothing.
        if (!first || !(text instanceof Spanned) || ((Spanned) text).getSpanStart(this) != start) {
            return;
        }
        int w = width();
        int h = Math.max(0, drawable.getIntrinsicHeight());
        int centre = (top + bottom) / 2;
        // In right-to-left text (dir negative) x is the right edge, so the drawable extends to the
        // left of it.
        int left = dir > 0 ? x : x - w;
        // Vertically centred: with top 0, bottom 40 and height 10, the bounds run from 15 to 25.
        drawable.setBounds(left, centre - h / 2, left + w, centre - h / 2 + h);
        drawable.draw(c);
    }
}
