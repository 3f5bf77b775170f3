/*
 * Reads the stored article font size level from private preferences and writes it into
 * GlobalFontAdjustmentSpan's static level whenever a manager is constructed.
 */
package com.selrator.articles;

import android.content.Context;

import com.evrerel.text.GlobalFontAdjustmentSpan;

/**
 * The reader's article font size, kept in preferences ("FontSizeManager.fontPrefs"); making the
 * manager applies the stored size to article text.
 */
public class FontSizeManager {
    public static final String PREFS = "FontSizeManager.fontPrefs";
    public static final String KEY_FONT_SIZE = "FontSizeManager.fontSize";

    public final Context context;

    public FontSizeManager(Context context) {
        // Only the application context is kept, so the manager holds no activity.
        this.context = context.getApplicationContext();
        // fontSizeLevel is static, so every user of GlobalFontAdjustmentSpan sees this level from
        // now on.
        GlobalFontAdjustmentSpan.fontSizeLevel = getFontSize();
    }

    /** The stored font size level, or the default level. */
    public int getFontSize() {
        // The level is read from preferences on every call, and DEFAULT_LEVEL is returned when
        // nothing is stored.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_FONT_SIZE, GlobalFontAdjustmentSpan.DEFAULT_LEVEL);
    }
}
