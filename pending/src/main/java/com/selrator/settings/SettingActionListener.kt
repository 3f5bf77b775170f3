package com.selrator.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.preference.Preference
import com.selrator.config.Setting

/**
 * Tap on a link row of the settings built from config; the setting's value is the link. Action 0
 * (a web row) opens the page and tells the host; action 1 (a mail row) writes a mail to the
 * address.
 */
class SettingActionListener(
    private val fragment: BaseSettingsFragment,
    private val setting: Setting,
    private val action: Int
) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        val value = setting.defaultValue as? String ?: return false
        val intent = when (action) {
            0 -> Intent(Intent.ACTION_VIEW, Uri.parse(value))
            1 -> Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$value"))
            else -> throw IllegalStateException("Unknown setting action $action")
        }
        try {
            fragment.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            return false
        }
        if (action == 0) {
            (fragment.activity as? BaseSettingsFragment.FragmentInteraction)?.onUrlOpened(value)
        }
        return true
    }
}
