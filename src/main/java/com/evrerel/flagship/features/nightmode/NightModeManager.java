package com.evrerel.flagship.features.nightmode;

import android.content.Context;
import android.content.SharedPreferences;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The reader's night mode setting, kept in the app's preferences (settings) under
 * {@link #KEY_NIGHT_MODE}; screens read it or follow its changes.
 */
public class NightModeManager {
    public static final String PREFS = "NightModePreferences";
    public static final String KEY_NIGHT_MODE = "night_mode";

    public final SharedPreferences settings;
    private final boolean defaultEnabled;
    private final BehaviorSubject<Boolean> nightMode;
    private final SharedPreferences.OnSharedPreferenceChangeListener listener;

    public NightModeManager(Context context) {
        this(context, 0);
    }

    /** defaultMode is the mode before the reader picks one: 1 for night mode, anything else for day. */
    public NightModeManager(Context context, int defaultMode) {
        settings = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        defaultEnabled = defaultMode == 1;
        nightMode = BehaviorSubject.create(isEnabled());
        listener = (prefs, key) -> {
            if (KEY_NIGHT_MODE.equals(key)) {
                nightMode.onNext(isEnabled());
            }
        };
        settings.registerOnSharedPreferenceChangeListener(listener);
    }

    private boolean isEnabled() {
        return settings.getBoolean(KEY_NIGHT_MODE, defaultEnabled);
    }

    public NightModeState getNightModeState() {
        return new NightModeState(isEnabled());
    }

    public void setNightMode(boolean enabled) {
        settings.edit().putBoolean(KEY_NIGHT_MODE, enabled).apply();
    }

    /** Emits the current mode and every change of it. */
    public Observable<Boolean> observeNightMode() {
        return nightMode.distinctUntilChanged();
    }
}
