/*
 * Static helpers with no state: activity set-up (an orientation lock on phones, and the status bar
 * colour and icon tint) and reading a whole stream as text. configureActivity runs both set-up
 * steps. They read the activity's current theme and configuration, so the theme must be set before
 * they run.
 */
package com.evrerel.android.commons.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.view.View;
import android.view.Window;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small helpers shared by the app's screens and readers: the common activity set-up (portrait on
 * phones, status bar in the theme's colours) and reading streams into text.
 */
public class Utils {

    /** Screens narrower than this (smallest width, dp) are phones. */
    private static final int TABLET_MIN_WIDTH_DP = 600;

    /** Locks phones to portrait; tablets keep every orientation. */
    public static void setupActivity(Activity activity) {
        // smallestScreenWidthDp ignores orientation: a 360x640 dp phone has 360 and is locked to
        // portrait, while a 600x960 dp tablet has 600 and is left free.
        if (activity.getResources().getConfiguration().smallestScreenWidthDp < TABLET_MIN_WIDTH_DP) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** Same as {@link #setupActivity(Activity)}. */
    public static void setUpActivity(Activity activity) {
        setupActivity(activity);
    }

    /** The whole common set-up of a screen: orientation and status bar. */
    public static void configureActivity(Activity activity) {
        setupActivity(activity);
        applyStatusBarStyle(activity);
    }

    /**
     * Colours the status bar with the theme's colorPrimaryDark, with dark icons in day mode and light
     * icons in night mode.
     */
    public static void applyStatusBarStyle(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // Requests one attribute, so index 0 of the TypedArray is colorPrimaryDark.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorPrimaryDark});
        try {
            // If the theme lacks the attribute, the bar keeps its current colour; recycle runs in
            // finally, so the array is released even if reading throws.
            if (a.hasValue(0)) {
                window.setStatusBarColor(a.getColor(0, 0));
            }
        } finally {
            a.recycle();
        }
        // Masks uiMode down to the night bits, so only UI_MODE_NIGHT_YES counts as night; NIGHT_NO
        // and NIGHT_UNDEFINED both give dark icons.
        boolean night = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Changes only the light-status-bar bit and keeps every other flag already on the decor
        // view; this flag, which means dark icons, takes effect from API 23.
        flags = night ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        // Whitespace-only text counts as not empty.
        return s == null || s.length() == 0;
    }

    /** Reads the whole stream as UTF-8 text; the caller closes the stream. */
    public static String streamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8 KB chunks until read returns -1, then decodes once at the end, so a
        // multi-byte UTF-8 character split across two chunks still decodes correctly.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Same as {@link #streamToString(InputStream)}. */
    public static String readStream(InputStream in) throws IOException {
        return streamToString(in);
    }
}
