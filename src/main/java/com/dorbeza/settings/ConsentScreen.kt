/*
 * Extension on ConsentHelper that builds a consent manager from resource ids and reads the saved
 * set of category values from its storage preferences. The dialog lists every Category except
 * Essential, and its save handler writes Essential plus the ticked categories back under
 * KEY_CONSENTED_TO. The same list then goes to a new ConsentResultListener.
 */
package com.dorbeza.settings

import android.app.Activity
import android.app.AlertDialog
import com.osano.mobile_sdk.ConsentManager
import com.osano.mobile_sdk.data.model.Category
import com.spreedinc.providers.talrotia.ladailynews.R

/** Where the consent manager keeps the names of the consented categories. */
private const val KEY_CONSENTED_TO = "key_consented_to"

/**
 * Shows the privacy choices ("Do not sell my info"): one box per consent category, set as last
 * saved (Essential is always given). Saving keeps the answer where the consent manager reads it
 * and tells ConsentResultListener, which applies it.
 */
fun ConsentHelper.loadConsentScreen(activity: Activity) {
    val manager = ConsentManager.Builder(context)
        .setConfigId(context.getString(R.string.osano_config_id))
        .setCustomerId(context.getString(R.string.osano_customer_id))
        .setCountryCode(context.getString(R.string.osano_country_code))
        .build()
    manager.initialize()
    val preferences = manager.storage.preferences
    // With no saved set, every box starts unchecked.
    val saved = preferences.getStringSet(KEY_CONSENTED_TO, null) ?: emptySet()
    val choices = Category.values().filter { it != Category.Essential }
    // checked is indexed like choices, and the dialog's click handler updates it in place, so the
    // save handler reads the latest ticks.
    val checked = BooleanArray(choices.size) { saved.contains(choices[it].value) }
    AlertDialog.Builder(activity)
        .setTitle(R.string.consent_title)
        .setMultiChoiceItems(choices.map { it.name }.toTypedArray(), checked) { _, which, isChecked ->
            checked[which] = isChecked
        }
        .setPositiveButton(R.string.consent_save) { _, _ ->
            val consented = listOf(Category.Essential) + choices.filterIndexed { i, _ -> checked[i] }
            // The categories' values are stored, not the enum names shown in the dialog, matching
            // how saved is read above.
            preferences.edit().putStringSet(KEY_CONSENTED_TO, consented.map { it.value }.toSet()).apply()
            ConsentResultListener(this).onConsentResult(consented)
        }
        .show()
}
