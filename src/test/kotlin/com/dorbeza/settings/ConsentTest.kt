/*
 * Checks ConsentHelper.hasAnalyticsConsent against consent answers written into the consent
 * manager's own storage and against a config flag. The test app rebuilds that config on each
 * getAppConfig call. saveConsent builds and initialises a ConsentManager from the app's string
 * resources, then overwrites the stored set of consented categories. Analytics consent holds only
 * while the flag is on and the saved set includes ANALYTICS.
 */
package com.dorbeza.settings

import android.app.Application
import android.content.Context
import com.evrerel.android.commons.config.BaseConfig
import com.osano.mobile_sdk.ConsentManager
import com.selrator.IMainApp
import com.selrator.MainAppController
import com.selrator.config.DefaultConfigManager
import com.selrator.config.IConfigManager
import com.selrator.config.SettingsConfig
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** An app whose config turns the privacy consent on or off. */
class ConsentApp : Application(), IMainApp {
    /**
     * Read each time getAppConfig builds its JSON, so changing it applies to the very next config
     * lookup.
     */
    var consentEnabled = true
    private val manager = object : DefaultConfigManager() {
        override fun getAppConfig() = BaseConfig.configFromJsonString(this@ConsentApp,
            """{"consentConfig":{"consentEnabled":$consentEnabled}}""", com.config.AppConfig::class.java) as com.config.AppConfig
        override fun getOfflineSettingsConfig(): SettingsConfig? = null
    }
    override fun getConfigManager(): IConfigManager = manager
    override fun provideAppController() = MainAppController(this, null, null, null)
}

@RunWith(RobolectricTestRunner::class)
@Config(application = ConsentApp::class)
class ConsentTest {
    private val app = RuntimeEnvironment.getApplication() as ConsentApp

    /** Keeps the consented category names where the consent manager stores them. */
    private fun saveConsent(vararg categories: String) {
        val manager = ConsentManager.Builder(app).setConfigId(app.getString(R.string.osano_config_id))
            .setCustomerId(app.getString(R.string.osano_customer_id)).setCountryCode(app.getString(R.string.osano_country_code))
            .build()
        manager.initialize()
        // commit writes synchronously, so the next hasAnalyticsConsent call sees the new set. Each
        // call replaces the stored set rather than adding to it, which is why saving MARKETING
        // alone drops ANALYTICS.
        manager.storage.preferences.edit().putStringSet("key_consented_to", categories.toSet()).commit()
    }

    @Test
    fun analyticsConsentIsReadBackFromTheSavedAnswer() {
        val helper = ConsentHelper(app as Context)
        assertFalse(helper.hasAnalyticsConsent()) // nothing answered yet

        // An unknown category name alongside the known ones does not stop ANALYTICS from being
        // recognised.
        saveConsent("ESSENTIAL", "ANALYTICS", "RETIRED_CATEGORY")
        assertTrue(helper.hasAnalyticsConsent())

        saveConsent("MARKETING")
        assertFalse(helper.hasAnalyticsConsent())

        // with the consent mode off in the config, analytics consent is never assumed
        saveConsent("ANALYTICS")
        // The flag is turned off after ANALYTICS is saved, so the stored answer alone must not be
        // enough to grant consent.
        app.consentEnabled = false
        assertFalse(helper.hasAnalyticsConsent())
    }
}
