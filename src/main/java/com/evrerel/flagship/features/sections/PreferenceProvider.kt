package com.evrerel.flagship.features.sections

import android.content.SharedPreferences

/**
 * Host that keeps the fronts' state in its own preferences (an activity's getPreferences); section
 * fronts of such a host don't save their page into the instance state.
 */
interface PreferenceProvider {
    fun getPreferences(mode: Int): SharedPreferences
}
