/*
 * One static level governs every instance. Spans read it each time they measure or draw, so a
 * change to fontSizeLevel affects text only once that text is laid out again, which adjustFontSize
 * triggers.
 */
package com.evrerel.text;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scales article text by the reader's font size setting: fontSizeLevel runs from 0 to
 * {@link #MAX_LEVEL}; each step away from {@link #DEFAULT_LEVEL} makes text 10% larger or smaller.
 */
public class GlobalFontAdjustmentSpan extends MetricAffectingSpan {
    public static final int DEFAULT_LEVEL = 4;
    public static final int MAX_LEVEL = 12;
    private static final float STEP = 0.1f;

    public static int fontSizeLevel = DEFAULT_LEVEL;

    /** How much the current level scales text; 1 at the default level. */
    public static float getScale() {
        // Out-of-range levels are clamped first. Example: level 6 gives 1.2, level 0 gives 0.6,
        // and level 20 clamps to 12 and gives 1.8.
        int level = Math.max(0, Math.min(MAX_LEVEL, fontSizeLevel));
        return 1f + STEP * (level - DEFAULT_LEVEL);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Drawing scales the same way as measuring, so drawn text fits the measured width.
        updateMeasureState(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // This multiplies the paint's current size, so two such spans on the same range scale the
        // text twice.
        paint.setTextSize(paint.getTextSize() * getScale());
    }

    /**
     * Sets the level and lays out again the texts shown under view: lists rebind their rows, text
     * views measure their text again.
     */
    public static void adjustFontSize(int level, View view) {
        fontSizeLevel = level;
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Setting the same text again makes the view run its spans against the new level.
            textView.setText(textView.getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses through the whole subtree; a RecyclerView is a ViewGroup, so its visible
            // rows are walked as well as rebound.
            for (int i = 0; i < group.getChildCount(); i++) {
                adjustFontSize(level, group.getChildAt(i));
            }
        }
    }
}
