/*
 * Exercises the paywall helper's meter and access rules against the bundled app config. setUp
 * parses R.raw.config through a ConfigManager. It then initialises the shared helper with the
 * paywall section, the whole config and a freshly generated RSA public key, so that the tests can
 * sign purchases with the matching private key. open() asks isAtLimit about an article id and
 * metering code and returns true when the article would be blocked. The helper is a single shared
 * instance, so setUp reinitialises it before every test, and the off test calls init again with
 * its own config.
 */
package com.main.paywall

import android.app.Application
import android.util.Base64
import org.robolectric.RuntimeEnvironment
import com.android.billingclient.api.Purchase
import com.evrerel.android.commons.config.ConfigManager
import com.evrerel.android.commons.config.Constants
import com.main.paywall.database.DataHelper
import com.main.paywall.model.ArticleMeta
import com.main.paywall.network.model.CommonUser
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class PaywallHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var config: com.config.AppConfig
    /**
     * The instance from getInstance, so its state outlives this test object; init in setUp resets
     * its config each time.
     */
    private val helper = PaywallHelper.getInstance()
    /**
     * Each test instance generates its own 1024-bit pair. Only the public half reaches the helper,
     * as Base64 without line breaks.
     */
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
    private val publicKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)

    @Before
    fun setUp() {
        val manager = ConfigManager()
        manager.addConfig(Constants.ConfigType.CONFIG, ConfigManager.ConfigModel(com.config.AppConfig::class.java, R.raw.config, null))
        manager.initConfig(app, Constants.ConfigType.CONFIG)
        config = manager.getConfig(Constants.ConfigType.CONFIG) as com.config.AppConfig
        helper.init(app, config.paywall, config, publicKey, null)
    }

    /**
     * The default code "metered" is the same value that getMeteringCode returns for null, so
     * callers that omit the code take the metered path.
     */
    private fun open(id: String, code: String? = "metered") = helper.isAtLimit(ArticleMeta(id, code))

    @Test
    fun meterCountsDistinctMeteredArticlesUpToTheLimit() {
        assertTrue(helper.sharedPreferences.getBoolean("paywall_on", false))
        // The bundled config's meter lets five distinct metered articles through, and the sixth
        // distinct one is blocked.
        for (i in 1..5) assertFalse("article $i", open("a$i"))
        assertTrue(open("a6"))
        // reading a counted article again is free; free articles never count, paid-only always block
        assertFalse(open("a3"))
        assertFalse(open("f1", "free"))
        assertTrue(open("p1", "paidOnly"))
        assertTrue(open("p2", "PREMIUM"))
        // an unknown code is metered
        assertTrue(open("x", "sports"))
        assertEquals("metered", ArticleMeta.getMeteringCode(null))
    }

    @Test
    fun fullAccessComesFromASubscribedAccountOrAVerifiedPurchase() {
        // The meter is used up first, so every later check of a6 shows whether access, not the
        // count, decides the result.
        for (i in 1..5) open("a$i")
        assertTrue(open("a6"))

        // a registered account without a subscription keeps the meter
        DataHelper.setPaywallUser(CommonUser().apply { guid = "g1"; email = "r@example.com" }, "EMAIL")
        assertTrue(helper.isUserLoggedIn)
        assertFalse(helper.isPremiumUser)
        assertTrue(open("a6"))

        // a purchase whose signature does not verify is not kept
        val json = """{"productId":"lat_monthly","purchaseToken":"tok","purchaseTime":1,"autoRenewing":true}"""
        // These 128 signature bytes were not produced by the test's private key, so verification
        // fails, updateLocalStrorage returns false and nothing is cached.
        assertFalse(helper.updateLocalStrorage(Purchase(json, Base64.encodeToString(ByteArray(128), Base64.NO_WRAP)), false, false))
        assertNull(helper.billingHelper.cachedSubscription)
        assertTrue(open("a6"))

        // a verified purchase of an access SKU opens everything, paid-only too
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private); update(json.toByteArray()); Base64.encodeToString(sign(), Base64.NO_WRAP)
        }
        assertTrue(helper.updateLocalStrorage(Purchase(json, signature), false, false))
        assertTrue(helper.isPremiumUser)
        assertTrue(helper.isSkuEqualsTo("lat_monthly"))
        assertTrue(helper.hasActiveUnlinkedDeviceSubscription())
        assertFalse(open("a6"))
        assertFalse(open("p1", "paidOnly"))

        // signing out and dropping the purchase brings the meter back
        DataHelper.cleanupSubscriptionInDB()
        helper.cleanUsers()
        assertFalse(helper.isUserLoggedIn)
        assertTrue(open("a7"))

        // an account with a subscription has full access
        DataHelper.setPaywallUser(CommonUser().apply { guid = "g2"; subscriptionProvider = "NavigaSub" }, "AUTH0_WEBVIEW")
        assertTrue(helper.isAuth0Login)
        assertTrue(helper.isPremiumUser)
        assertFalse(open("a7"))
    }

    @Test
    fun paywallOffNeverBlocks() {
        // A config parsed straight from JSON with the paywall switched off and paired with a zero
        // meter limit, so the results below depend on the off switch.
        val off = com.google.gson.Gson().fromJson("""{"turnedOn": false, "meterLimit": 0}""", PaywallConfig::class.java)
        helper.init(app, off, config, publicKey, null)
        // init stores the on/off state in the helper's preferences. The default of true here means
        // the check passes only if false was written.
        assertFalse(helper.sharedPreferences.getBoolean("paywall_on", true))
        assertFalse(open("p1", "paidOnly"))
        assertFalse(open("a1"))
    }
}
