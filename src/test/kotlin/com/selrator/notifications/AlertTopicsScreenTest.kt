/*
 * Tests the alerts screens in the full app. One test follows the Alerts tab to the topics list and
 * checks that a toggled topic is stored and shown again. The other turns alerts on from the
 * settings prompt. The @Before step marks the active network as having internet access, so that
 * connectivity checks pass. toggles idles the looper and lays out the topics RecyclerView so its
 * rows exist, then returns each row's switcher.
 */
package com.selrator.notifications

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.dorbeza.LatApp
import com.dorbeza.activities.MainActivity
import com.evrerel.android.commons.config.Constants
import com.evrerel.flagship.features.notification.AlertsHostActivity
import com.evrerel.flagship.features.notification.NotificationsFragment
import com.ixtania.pushnotifications.PushNotificationsAlertsManager
import com.selrator.NavigationPanelView
import com.selrator.TestCoreApp
import com.spreedinc.providers.talrotia.ladailynews.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class AlertTopicsScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun online() {
        // The shadow capabilities are attached to the current active network, which is the one
        // that later connectivity checks read.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun toggles(main: MainActivity): List<CompoundButton> {
        shadowOf(Looper.getMainLooper()).idle()
        val list = main.findViewById<RecyclerView>(R.id.topics_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById(R.id.switcher) }
    }

    @Test
    @Config(application = LatApp::class)
    fun alertsTabLeadsToTheConfiguredTopicsAndAToggledTopicIsKept() {
        // the config the app downloaded last: the Alerts tab on, two alert topics
        val config = JSONObject(app.resources.openRawResource(R.raw.config).bufferedReader().readText())
        // The Alerts tab must appear exactly once; single fails the test otherwise.
        val tabs = config.getJSONArray("bottomNavTabs")
        (0 until tabs.length()).map { tabs.getJSONObject(it) }.single { it.getString("title") == "Alerts" }.put("isEnabled", true)
        config.put("pushTopics", JSONArray("""[{"displayName": "Local", "topicKey": "local"}, {"displayName": "Sports", "topicKey": "sports"}]"""))
        // Writing config_config.json into filesDir and then calling initConfig makes the manager
        // load this edited copy instead of the bundled file.
        File(app.filesDir, "config_config.json").writeText(config.toString())
        (app as LatApp).configManager!!.configManager.initConfig(app, Constants.ConfigType.CONFIG)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val panel = main.findViewById<NavigationPanelView>(R.id.navigation_panel)
        fun openTopics() {
            // The tab is found by its id rather than by position, because the order of tabs
            // depends on which ones are enabled.
            panel.getChildAt(panel.tabs.indexOfFirst { it.id == 3 }).performClick() // Alerts
            shadowOf(Looper.getMainLooper()).idle()
            main.findViewById<View>(R.id.new_topics).performClick() // "New alert topics are available. Choose yours."
            shadowOf(Looper.getMainLooper()).idle()
        }
        openTopics()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content) is AlertTopicsFragment)
        val shown = toggles(main)
        // Both topics start off, since no choice has been stored yet.
        assertEquals(listOf("Local" to false, "Sports" to false), shown.map { it.text.toString() to it.isChecked })

        shown[1].performClick()
        // The choice is stored under the topic key, here sports, in the alerts preferences file.
        assertTrue(app.getSharedPreferences(PushNotificationsAlertsManager.DEFAULT_PREFS_NAME, 0).getBoolean("sports", false))
        // shown again, the choice is kept
        openTopics()
        assertEquals(listOf(false, true), toggles(main).map { it.isChecked })
    }

    @Test
    fun enablingAlertsOnThePromptShowsTheInbox() {
        // Alerts are turned off first, so the click below is what turns them on.
        AlertsManager.getInstance().setAlertsEnabled(false)
        val host = Robolectric.setupActivity(AlertsHostActivity::class.java)
        host.showAlertSettings(android.R.id.content)
        val fragment = host.supportFragmentManager.findFragmentById(android.R.id.content) as AlertSettingsFragment
        // Set before the click so that the inbox lands in the same container the assertion reads.
        fragment.fragmentContainer = android.R.id.content
        host.findViewById<View>(R.id.enableAlerts).performClick()
        assertTrue(AlertsManager.isAlertsEnabled())
        assertTrue(host.supportFragmentManager.findFragmentById(android.R.id.content) is NotificationsFragment)
    }
}
