// Stand-in for com.sollario.reader_sdk.util.Consts of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.util;

import androidx.appcompat.app.AppCompatDelegate;

/** Engine constants. */
public final class Consts {
    /** Debug output on error cards and logs; off in this build. */
    public static boolean isDebug = false;

    private Consts() {}

    /** The app theme modes and the night mode each one sets. */
    public enum ThemeMode {
        LIGHT(AppCompatDelegate.MODE_NIGHT_NO),
        DARK(AppCompatDelegate.MODE_NIGHT_YES),
        SYSTEM(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        /** User preference holding the chosen mode's name. */
        public static final String KEY = "themeMode";

        public final int nightMode;

        ThemeMode(int nightMode) {
            this.nightMode = nightMode;
        }
    }
}
