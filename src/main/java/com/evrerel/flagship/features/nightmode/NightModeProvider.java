package com.evrerel.flagship.features.nightmode;

/** A screen that knows the app's night mode setting. */
public interface NightModeProvider {
    NightModeManager provideNightModeManager();

    default NightModeManager getNightModeManager() {
        return provideNightModeManager();
    }
}
