/*
 * Checks the alert topics that the push notifications alerts manager publishes, under Robolectric
 * with the test core app. topics() subscribes to alertTopics, captures the emitted list, and
 * reduces it to display name and subscribed-flag pairs. The test first gives the active network an
 * internet capability. It then reads the defaults, saves two subscriptions and reads again.
 * Finally it removes the capabilities and expects the error path instead of a list.
 */
package com.ixtania.pushnotifications

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.evrerel.flagship.features.notification.AlertsSettings
import com.selrator.TestCoreApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class AlertTopicsTest {
    private val app = RuntimeEnvironment.getApplication() as TestCoreApp
    /**
     * Built on the test app's config manager, so the topics come from the bundled config that
     * TestCoreApp loads in onCreate.
     */
    private val manager = PushNotificationsAlertsManager(app, app.configManager)

    private fun topics(): List<Pair<String, Boolean>> {
        var result: List<AlertsSettings.AlertTopicInfo>? = null
        // The value must arrive before subscribe returns; otherwise result stays null and the !!
        // below throws. An error becomes an AssertionError that carries its message.
        manager.alertTopics.subscribe({ result = it }, { throw AssertionError(it.message) })
        return result!!.map { it.topic.displayName to it.subscribed }
    }

    @Test
    fun configuredTopicsWithSavedOrDefaultSubscriptions() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        // Connectivity is set before the first read, because the last part of the test shows that
        // a missing capability turns the read into an error.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)

        // breaking news is subscribed by default (auto-subscribe topic), sports is not
        assertEquals(listOf("Breaking News" to true, "Sports" to false), topics())
        // Subscriptions are saved by topic id, not by display name, and they replace the defaults
        // in the next emission.
        manager.saveTopicSubscription("sports", true)
        manager.saveTopicSubscription("breaking-news", false)
        assertEquals(listOf("Breaking News" to false, "Sports" to true), topics())

        // offline: an error with the message the screen shows
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        var error: String? = null
        manager.alertTopics.subscribe({}, { error = it.message })
        assertEquals(app.getString(com.spreedinc.providers.talrotia.ladailynews.R.string.network_is_disabled_message_live_blog), error)
    }
}
