// Stand-in for com.sollario.utilities.MiscUtils of the e-newspaper reader engine (vendor library, not served).
package com.sollario.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

/** Small app facts. */
public final class MiscUtils {
    private MiscUtils() {}

    /** The app's version name from its package info, or "" when unknown. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
