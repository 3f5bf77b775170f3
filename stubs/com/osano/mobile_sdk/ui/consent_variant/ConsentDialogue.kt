// Stand-in for the Osano consent SDK's consent dialog types (com.osano.mobile_sdk.ui.consent_variant).
package com.osano.mobile_sdk.ui.consent_variant

import com.osano.mobile_sdk.data.model.Category

/** The consent dialog of the SDK. */
class ConsentDialogue {
    /** Told which categories the user consented to when the dialog is saved. */
    fun interface OnConsentResultListener {
        fun onConsentResult(categories: List<Category?>)
    }
}
