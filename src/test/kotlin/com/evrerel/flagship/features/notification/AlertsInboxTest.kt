/*
 * Robolectric tests of the alerts inbox. The first test runs the full app. It restarts the push
 * SDK, writes a config with the Alerts tab on, opens MainActivity and taps that tab. It then
 * pushes a notification through the SDK and checks the listed row and the story activity that row
 * starts. The second test uses AlertsHostActivity under the core test app. It shows that with
 * alerts off the inbox shows a message and a settings dialog, and that the dialog's enable action
 * turns alerts on and shows the list. The helpers collect visible texts and force a layout pass to
 * reach the list rows.
 */
package com.evrerel.flagship.features.notification

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorbeza.LatApp
import com.dorbeza.activities.LatArticlesActivity
import com.dorbeza.activities.MainActivity
import com.evrerel.android.commons.config.Constants
import com.selrator.NavigationPanelView
import com.selrator.TestCoreApp
import com.selrator.notifications.AlertsManager
import com.spreedinc.providers.talrotia.ladailynews.R
import com.velsarix.android.PushConfig
import com.velsarix.android.PushSDK
import com.velsarix.android.models.NotificationInternals
import com.velsarix.android.models.PNNotification
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class AlertsInboxTest {

    /**
     * Collects the texts of visible TextViews depth first, in child order. A hidden TextView adds
     * nothing, but the children of a hidden group are still visited.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.visibility == View.VISIBLE) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Drains the main looper so pending adapter updates land, then measures and lays out at 1080 x
     * 1920 so the list creates its visible rows before they are read.
     */
    private fun rows(list: NotificationsView): List<View> {
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    @Config(application = LatApp::class)
    fun pushedAlertIsListedWithItsSectionAndOpensItsStory() {
        val app = RuntimeEnvironment.getApplication() as LatApp
        // the SDK's statics outlive the app between tests: started afresh on this app, as its start would
        PushSDK.instance = PushSDK(PushConfig(app, "placeholder"))
        // the config the app downloaded last: the Alerts tab on
        val config = JSONObject(app.resources.openRawResource(R.raw.config).bufferedReader().readText())
        // Marks the one tab titled Alerts as enabled; single throws if there are none or several.
        val tabs = config.getJSONArray("bottomNavTabs")
        (0 until tabs.length()).map { tabs.getJSONObject(it) }.single { it.getString("title") == "Alerts" }.put("isEnabled", true)
        // Written to the file the config manager reads. initConfig then reloads it before
        // MainActivity is built, so the tab is there when the screen starts.
        File(app.filesDir, "config_config.json").writeText(config.toString())
        app.configManager!!.configManager.initConfig(app, Constants.ConfigType.CONFIG)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val panel = main.findViewById<NavigationPanelView>(R.id.navigation_panel)
        // Finds the tab's index in tabs and clicks the panel child at that same index, which
        // relies on the children following the order of tabs.
        panel.getChildAt(panel.tabs.indexOfFirst { it.id == 3 }).performClick() // Alerts
        shadowOf(Looper.getMainLooper()).idle()
        val list = main.findViewById<NotificationsView>(R.id.notifications_list)
        // With nothing received, the list holds only the empty-state text.
        assertEquals(listOf("No alerts yet"), rows(list).flatMap(::texts))

        PushSDK.receive(PNNotification(NotificationInternals(7, "Sports", "Home team wins"),
            JsonObject(mapOf("landing_url" to JsonPrimitive("app://example.com/sports/story")))))
        // The alert just received is the first row.
        val row = rows(list).first()
        val shown = texts(row)
        assertEquals(2, shown.size)
        assertEquals("Home team wins", shown[0])
        // The second text starts with the sent-time label for today and ends with the section
        // given to the notification.
        assertTrue(shown[1], shown[1].startsWith("Sent at ") && shown[1].endsWith(" Sports"))

        // Clears earlier started intents, so the next one read is the one the row starts.
        shadowOf(app).clearNextStartedActivities()
        row.performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(LatArticlesActivity::class.java.name, opened.component!!.className)
        assertEquals("https://example.com/sports/story", opened.getStringExtra("ArticlesActivity.article"))
    }

    @Test
    fun alertsOffShowsTheMessageAndTurningThemOnShowsTheList() {
        // Set before the host is created, so the fragment starts in the alerts-off state.
        AlertsManager.getInstance().setAlertsEnabled(false)
        val host = Robolectric.setupActivity(AlertsHostActivity::class.java)
        val fragment = host.showNotifications(android.R.id.content, false)!!
        assertEquals(View.VISIBLE, fragment.messageView.visibility)
        assertEquals(View.GONE, fragment.notificationView.visibility)
        assertTrue(fragment.settingsDialog!!.isShowing)

        // Calls the enable listener directly, as the dialog's button would, with button index 0.
        fragment.enableAlertsClickListener.onClick(fragment.settingsDialog, 0)
        assertEquals(View.GONE, fragment.messageView.visibility)
        assertEquals(View.VISIBLE, fragment.notificationView.visibility)
        // The fragment drops its dialog reference once alerts are on.
        assertEquals(null, fragment.settingsDialog)
        assertTrue(AlertsManager.isAlertsEnabled())
    }
}
