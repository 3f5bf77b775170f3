/*
 * Reacts to a saved consent choice by reapplying consent, updating BlueConic profile properties
 * and showing a confirmation toast.
 */
package com.dorbeza.settings

import android.widget.Toast
import com.main.paywall.util.MainControllerUtils
import com.osano.mobile_sdk.data.model.Category
import com.osano.mobile_sdk.ui.consent_variant.ConsentDialogue
import com.spreedinc.providers.talrotia.ladailynews.R

class ConsentResultListener(private val consentHelper: ConsentHelper) :
    ConsentDialogue.OnConsentResultListener {
    override fun onConsentResult(categories: List<Category?>) {
        // The categories argument is not read; consent is reloaded from storage instead.
        consentHelper.updateConsent()
        MainControllerUtils.setBlueConicProfileProperties(consentHelper.context, true)
        Toast.makeText(consentHelper.context, consentHelper.context.getString(R.string.preferences_saved), Toast.LENGTH_SHORT).show()
    }
}
