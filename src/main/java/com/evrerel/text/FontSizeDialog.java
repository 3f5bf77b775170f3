/*
 * Builds the dialog once, on the first show, and reuses it; each later show resets the slider to
 * the current level. Slider moves go straight to the listener, so the size changes while the
 * reader drags, and OK only closes the dialog.
 */
package com.evrerel.text;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.SeekBar;

import com.spreedinc.providers.talrotia.ladailynews.R;

/**
 * Lets the reader pick the article font size on a slider of levels 0 to maxLevel, starting at the
 * current {@link GlobalFontAdjustmentSpan#fontSizeLevel}; each move is reported to the listener.
 */
public class FontSizeDialog {
    /** Told of each font size the reader picks. */
    public interface OnFontSizeChangedListener {
        /**
         * The default forwards to setFontScale, so a listener may override either method;
         * overriding this one means setFontScale is not called.
         */
        default void onFontSizeChanged(int level) {
            setFontScale(level);
        }

        /** Hook for hosts that only follow the chosen level. */
        default void setFontScale(int level) {
        }
    }

    private final Context context;
    private final OnFontSizeChangedListener listener;
    private final int maxLevel;
    private AlertDialog dialog;

    public FontSizeDialog(Context context, OnFontSizeChangedListener listener, int maxLevel) {
        this.context = context;
        this.listener = listener;
        this.maxLevel = maxLevel;
    }

    public void show() {
        // Because the dialog is built only once, a maxLevel or context change needs a new
        // FontSizeDialog.
        if (dialog == null) {
            SeekBar seekBar = new SeekBar(context);
            seekBar.setMax(maxLevel);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Only user moves are reported, so setting the progress in the show listener
                    // does not trigger a size change.
                    if (fromUser && listener != null) {
                        listener.onFontSizeChanged(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            // The module padding, doubled on every side, keeps the slider away from the dialog's
            // edges.
            int padding = context.getResources().getDimensionPixelSize(R.dimen.stream_module_padding);
            seekBar.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
            dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.font_size)
                    .setView(seekBar)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            // The level is clamped to maxLevel, so a stored level above the slider's range shows
            // at its end. Example: maxLevel 8 and level 12 give 8.
            dialog.setOnShowListener(d -> seekBar.setProgress(Math.min(maxLevel, GlobalFontAdjustmentSpan.fontSizeLevel)));
        }
        dialog.show();
    }
}
