/*
 * One object serves both callback interfaces, and the action given at construction decides which
 * of them may be used. Calling the other one throws IllegalStateException from check.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import androidx.preference.Preference
import com.selrator.settings.BaseSettingsFragment
import com.selrator.settings.SearchItemListener
import rx.functions.Action1

/**
 * Callback handed to an observable or a preference; the action says which: 18 each value goes to
 * a SearchItemListener, 19 a settings switch was toggled in a BaseSettingsFragment.
 */
class CallbackWrapper(private val target: Any, private val action: Int) : Action1<Any?>, Preference.OnPreferenceChangeListener {

    override fun call(value: Any?) {
        check(action == 18) { "Unknown callback action $action" }
        (target as SearchItemListener).call(value)
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        check(action == 19) { "Unknown preference action $action" }
        val fragment = target as BaseSettingsFragment
        // The new value is taken as a Boolean, as a switch gives.
        val enabled = newValue as Boolean
        // the download-now row follows the offline reading switch
        if (preference.key == "prefEnableOfflineReading") {
            fragment.updateDownloadNowPreference(enabled)
        }
        (fragment.activity as? BaseSettingsFragment.FragmentInteraction)?.onSettingToggled(enabled)
        // Returning true lets the preference keep the new value.
        return true
    }
}
