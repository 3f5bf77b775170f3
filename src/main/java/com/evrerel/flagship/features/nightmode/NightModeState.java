package com.evrerel.flagship.features.nightmode;

/** Whether the app's screens are in night mode. */
public class NightModeState {
    private final boolean enabled;

    public NightModeState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
