// Stand-in for com.sollario.utilities.DeviceUtils of the e-newspaper reader engine (vendor library, not served).
package com.sollario.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/** Screen facts: phone or tablet (smallest width 600dp), density and size in pixels. */
public final class DeviceUtils {
    private static float density = 1f;

    private DeviceUtils() {}

    public static void init(Context context) {
        density = getDensity(context);
    }

    public static boolean isTablet(Context context) {
        if (context == null) return false;
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone(Context context) {
        return context != null && !isTablet(context);
    }

    public static float getDensity(Context context) {
        if (context == null) return density;
        return context.getResources().getDisplayMetrics().density;
    }

    /** Width and height of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }
}
