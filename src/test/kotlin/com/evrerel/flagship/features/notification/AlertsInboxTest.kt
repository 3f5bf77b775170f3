package com.evrerel.flagship.features.notification

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrerel.flagship.content.notifications.NotificationData
import com.ixtania.pushnotifications.PushNotificationService
import com.selrator.TestCoreApp
import com.selrator.notifications.AlertsManager
import com.spreedinc.providers.talrotia.ladailynews.R
import com.velsarix.android.PushConfig
import com.velsarix.android.PushSDK
import com.velsarix.android.callbacks.PNNotificationLifecycleCallbacks
import com.velsarix.android.models.NotificationInternals
import com.velsarix.android.models.PNNotification
import com.velsarix.android.models.PNNotificationInteraction
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class AlertsInboxTest {

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.visibility == View.VISIBLE) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun rows(list: NotificationsView): List<View> {
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun pushedAlertIsListedAndOpensItsStory() {
        val app = RuntimeEnvironment.getApplication()
        PushSDK.instance = PushSDK(PushConfig(app, "test-key"))
        // stands in for LatApp's hook (LatApp is not yet in the build): keep the alert, post the kept list
        PushSDK.lifecycleCallbacks = object : PNNotificationLifecycleCallbacks {
            override fun onNotificationReceived(data: PNNotification) {
                val service = PushNotificationService.instance
                val alert = NotificationData(data.notificationId().toString()).apply {
                    id = data.notificationId()
                    kicker = data.internals.title
                    headline = data.internals.body
                    timestamp = service.notificationFactory.dateFormat.format(Date())
                    storyUrl = data.customData["landing_url"]!!.jsonPrimitive.content
                    type = "TYPE_DEEP_LINK"
                }
                service.alertsStorage.saveNotifications(setOf(service.alertsStorage.toJson(alert)))
                NotificationsUtils.reload(service.alertsStorage)
            }

            override fun onNotificationOpened(url: String, interaction: PNNotificationInteraction) = false
        }

        val host = Robolectric.setupActivity(AlertsHostActivity::class.java)
        host.showNotifications(android.R.id.content, false)
        val list = host.findViewById<NotificationsView>(R.id.notifications_list)
        assertEquals(listOf("No alerts yet"), rows(list).flatMap(::texts))

        PushSDK.receive(PNNotification(NotificationInternals(7, "Sports", "Home team wins"),
            JsonObject(mapOf("landing_url" to JsonPrimitive("app://example.com/sports/story")))))
        val row = rows(list).first()
        val shown = texts(row).dropWhile { it != "Home team wins" } // after the alert type's label
        assertEquals("Home team wins", shown[0])
        assertTrue(shown[1], shown[1].startsWith("Sent at ") && shown[1].endsWith("Sports"))

        row.performClick()
        assertEquals(listOf("app://example.com/sports/story" to "TYPE_DEEP_LINK"), host.opened)
    }

    @Test
    fun alertsOffShowsTheMessageAndTurningThemOnShowsTheList() {
        AlertsManager.getInstance().setAlertsEnabled(false)
        val host = Robolectric.setupActivity(AlertsHostActivity::class.java)
        val fragment = host.showNotifications(android.R.id.content, false)!!
        assertEquals(View.VISIBLE, fragment.messageView.visibility)
        assertEquals(View.GONE, fragment.notificationView.visibility)
        assertTrue(fragment.settingsDialog!!.isShowing)

        fragment.enableAlertsClickListener.onClick(fragment.settingsDialog, 0)
        assertEquals(View.GONE, fragment.messageView.visibility)
        assertEquals(View.VISIBLE, fragment.notificationView.visibility)
        assertEquals(null, fragment.settingsDialog)
        assertTrue(AlertsManager.isAlertsEnabled())
    }
}
