// Stand-in for the Osano consent SDK (com.osano.mobile_sdk.ConsentManager). There is no Osano server:
// consent is what is stored on the device (the consented category names under "key_consented_to").
package com.osano.mobile_sdk

import android.content.Context
import android.content.SharedPreferences

/** The user's privacy consent for one Osano configuration. */
class ConsentManager private constructor(
    val context: Context,
    val configId: String?,
    val customerId: String?,
    val countryCode: String?,
) {
    /** Where the consent is kept; open after [initialize]. */
    lateinit var storage: ConsentStorage
        private set

    /** Opens the stored consent of this configuration. */
    fun initialize() {
        storage = ConsentStorage(context.getSharedPreferences("osano_consent_${configId.orEmpty()}", Context.MODE_PRIVATE))
    }

    /** The stored consent. */
    class ConsentStorage(val preferences: SharedPreferences)

    class Builder(private val context: Context) {
        private var configId: String? = null
        private var customerId: String? = null
        private var countryCode: String? = null

        fun setConfigId(id: String) = apply { configId = id }

        fun setCustomerId(id: String) = apply { customerId = id }

        fun setCountryCode(code: String) = apply { countryCode = code }

        fun build() = ConsentManager(context.applicationContext, configId, customerId, countryCode)
    }
}
