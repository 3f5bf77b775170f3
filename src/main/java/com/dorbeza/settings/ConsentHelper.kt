/*
 * Decides whether the user has granted the analytics consent category and pushes that decision to
 * Comscore, Firebase Analytics and a shared-preferences flag. One instance, built on the
 * application context, is shared through getInstance. initAnalytics registers the Comscore
 * publisher client with an initial cs_ucfr label, starts Comscore, sets the BlueConic legislation
 * and then calls updateConsent. Later updateConsent calls look that client up by the same
 * publisher ID, so they expect initAnalytics to have registered it. Each consent check builds a
 * new consent manager and rereads its stored categories instead of caching a result.
 */
package com.dorbeza.settings

import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.core.content.edit
import com.blueconic.BlueConicClient
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.config.AppConfig
import com.config.SettingsConfig
import com.google.firebase.analytics.FirebaseAnalytics
import com.main.paywall.PaywallHelper
import com.main.paywall.database.DataHelper
import com.osano.mobile_sdk.ConsentManager
import com.osano.mobile_sdk.data.model.Category
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.IMainApp
import com.selrator.config.DefaultConfigManager
import com.evrerel.plugins.CompositeActivity

class ConsentHelper(val context: Context) {

    private val logTag = ConsentHelper::class.simpleName

    private val blueConicClient = BlueConicClient.getInstance()

    /**
     * Holds the manager built by the latest hasAnalyticsConsent call that found consent enabled;
     * null until then.
     */
    private var consentManager: ConsentManager? = null

    companion object {
        /**
         * Volatile plus the second null check inside synchronized gives concurrent first callers
         * one shared instance; only the application context is kept, and later callers' activities
         * are ignored.
         */
        @Volatile
        private var instance: ConsentHelper? = null

        fun getInstance(compositeActivity: CompositeActivity): ConsentHelper =
            instance ?: synchronized(this) {
                instance ?: ConsentHelper(compositeActivity.applicationContext).also { instance = it }
            }
    }

    fun hasAnalyticsConsent(): Boolean {
        // Any failed safe cast yields a null config, which makes the method return false.
        val appConfig = (context.applicationContext as? IMainApp)?.configManager
            ?.let { it as? DefaultConfigManager }
            ?.appConfig
            ?.let { it as? AppConfig }

        // A config with consent disabled is treated like a missing one: no consent manager is
        // created and the answer is false.
        val settingsConfig: SettingsConfig? = appConfig?.consentConfigDataObject?.takeIf { it.isConsentEnabled }

        return  if(settingsConfig != null) {
            val manager = ConsentManager.Builder(context)
                .setConfigId(context.getString(R.string.osano_config_id))
                .setCustomerId(context.getString(R.string.osano_customer_id))
                .setCountryCode(context.getString(R.string.osano_country_code))
                .build()
            consentManager = manager
            manager.initialize()

            // Saved consented categories; Essential is always included
            val consentedCategories = ArrayList<Category>()
            // Stored strings are matched against each Category value; strings matching no category
            // are dropped, and a missing set leaves only Essential.
            manager.storage.preferences.getStringSet("key_consented_to", null)?.forEach { saved ->
                Category.values().firstOrNull { it.value == saved }?.let { consentedCategories.add(it) }
            }
            if (!consentedCategories.contains(Category.Essential)) {
                consentedCategories.add(Category.Essential)
            }
            // True only when some recognised saved category has the value ANALYTICS; converting to
            // a set removes duplicates without changing that answer.
            HashSet(consentedCategories).any { it.value == "ANALYTICS" }
        } else {
            false
        }
    }

    fun initAnalytics(context: Context) {
        val packageName = context.getString(R.string.COMSCORE_PUBLISHER_ID)
        val publisherConfiguration = PublisherConfiguration.Builder()
            .publisherId(packageName)
            .build()

        // Set initial consent before analytics start
        val consentGiven = hasAnalyticsConsent()
        val ucfr = if (consentGiven) "1" else "0"
        // Set before addClient and Analytics.start so Comscore starts with the consent value
        // already attached.
        publisherConfiguration.setPersistentLabel("cs_ucfr", ucfr)

        Analytics.getConfiguration()
            .addClient(publisherConfiguration)
        Analytics.getConfiguration().setApplicationName(context.getString(R.string.COMSCORE_APP_NAME))
        Analytics.start(context)

        // Initialize BlueConic with legislation
        blueConicClient.profile.setPrivacyLegislation("CCPA")

        // Update consent states to apply any existing consent settings
        updateConsent()

        Log.d(logTag, "CONSENT -> Initialized Comscore with cs_ucfr = $ucfr")
        Log.d(logTag, "CONSENT -> Initialized BlueConic with legislation = CCPA")
    }

    fun updateConsent() {
        // Consent is reread from storage on every call, so this reflects whatever was last saved.
        val consentGiven = hasAnalyticsConsent()

        // Update Comscore consent using cs_ucfr
        val ucfr = if (consentGiven) "1" else "0"
        // Finds the client registered in initAnalytics under the same publisher ID and overwrites
        // its cs_ucfr label with 1 or 0.
        val clientConfiguration =
            Analytics.getConfiguration().getPublisherConfiguration(context.getString(R.string.COMSCORE_PUBLISHER_ID))
        clientConfiguration.setPersistentLabel("cs_ucfr", ucfr)

        val firebaseInstance = FirebaseAnalytics.getInstance(context)
        val googleAnalyticsClient = firebaseInstance
        if (consentGiven) {
            val paywallHelper = PaywallHelper.getInstance()
            // Either login path counts; the user's uuid then becomes both the Firebase user ID and
            // the auth0_id property.
            val isLoggedIn = paywallHelper.isUserLoggedIn() ||
                    paywallHelper.isAuth0Login()
            if (isLoggedIn) {
                val userUUID = DataHelper.getLoggedInUser().uuid
                googleAnalyticsClient.setUserId(userUUID)
                googleAnalyticsClient.setUserProperty("auth0_id", userUUID)
            }
            // The consentEnabled flag in ConsentPrefs mirrors the latest consent result.
            context.getSharedPreferences("ConsentPrefs", Context.MODE_PRIVATE)
                .edit {
                    putBoolean("consentEnabled", true)
                }
        } else {
            // Without consent the user ID is cleared and auth0_id becomes anonymous_ plus the
            // device's ANDROID_ID, while collection stays enabled.
            googleAnalyticsClient.setUserId(null)
            googleAnalyticsClient.setAnalyticsCollectionEnabled(true)
            googleAnalyticsClient.setUserProperty("auth0_id",
                "anonymous_" +
                        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID),
                )
            context.getSharedPreferences("ConsentPrefs", Context.MODE_PRIVATE)
                .edit {
                    putBoolean("consentEnabled", false)
                }
        }

        Log.d(logTag, "CONSENT -> Comscore consent updated (consent=$consentGiven)")
        Log.d(logTag, "CONSENT -> BlueConic consent updated (consent=$consentGiven)")
        Log.d(logTag, "CONSENT -> Firebase & GA4 consent settings updated (consent=$consentGiven)")
    }
}
