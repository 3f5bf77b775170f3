/*
 * Stores one boolean under a fixed key in a named preference file and mirrors it into a
 * BehaviorSubject, which gives each new subscriber the latest value right away. This manager's own
 * writes push the value to the subject directly. A preference listener pushes changes made by
 * other writers to the same file.
 */
package com.evrerel.flagship.features.nightmode

import android.content.Context
import android.content.SharedPreferences
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * The app's night mode setting, kept in shared preferences (opened with the given mode) and
 * published as a stream. Managers of the same context share the setting.
 */
class NightModeManager @JvmOverloads constructor(context: Context, mode: Int = Context.MODE_PRIVATE) {
    private val preferences: SharedPreferences = context.applicationContext.getSharedPreferences(PREFS_NAME, mode)
    /**
     * Declared after preferences because its first value is read from them, and properties are
     * initialised in order.
     */
    private val subject: BehaviorSubject<Boolean> = BehaviorSubject.create(isEnabled())
    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly; a listener that
     * nothing else references could be collected and stop firing.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == KEY_ENABLED) subject.onNext(isEnabled())
    }

    init {
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    /** The setting as settings screens read it. */
    val settings = Settings()

    /** The current state as views read it. */
    val nightModeState = State()

    private fun isEnabled(): Boolean = preferences.getBoolean(KEY_ENABLED, false)

    fun setNightModeEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply()
        // The preference listener may then emit the same value a second time; observeNightMode
        // drops such repeats.
        subject.onNext(enabled)
    }

    /** The flag now and on every change. */
    fun observeNightMode(): Observable<Boolean> = subject.asObservable().distinctUntilChanged()

    inner class Settings {
        fun isNightModeEnabled(): Boolean = isEnabled()
    }

    inner class State {
        fun isEnabled(): Boolean = this@NightModeManager.isEnabled()
    }

    companion object {
        const val PREFS_NAME = "NightMode"
        const val KEY_ENABLED = "night_mode_enabled"
    }
}
