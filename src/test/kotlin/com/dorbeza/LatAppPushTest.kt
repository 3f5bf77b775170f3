/*
 * Drives a push from the push SDK's receive call to the app's alert inbox and to the posted system
 * notification. PushSDK.instance is replaced first because the SDK's statics outlive the app
 * between tests, and MainActivity is started so the app's push handling is live. Received pushes
 * land in PushNotificationService's alertsStorage and in NotificationsUtils.notificationsData. The
 * notification's content intent is then sent, and each activity it starts is built in turn until
 * the article screen is reached.
 */
package com.dorbeza

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.dorbeza.activities.LatArticlesActivity
import com.dorbeza.activities.MainActivity
import com.evrerel.flagship.features.notification.NotificationsUtils
import com.ixtania.pushnotifications.PushNotificationService
import com.velsarix.android.PushConfig
import com.velsarix.android.PushSDK
import com.velsarix.android.models.NotificationInternals
import com.velsarix.android.models.PNNotification
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LatAppPushTest {

    /**
     * Builds a PNNotification with the given id, title and optional body; each custom pair becomes
     * a string field of the JSON payload, so a call with no pairs yields an empty object.
     */
    private fun push(id: Int, title: String, body: String?, vararg custom: Pair<String, String>) =
        PNNotification(NotificationInternals(id, title, body), JsonObject(custom.associate { it.first to JsonPrimitive(it.second) }))

    @Test
    fun receivedPushIsKeptForTheInboxAndATapOnItShowsTheArticle() {
        val app = RuntimeEnvironment.getApplication() as LatApp
        // the SDK's statics outlive the app between tests: started afresh on this app, as its start would
        PushSDK.instance = PushSDK(PushConfig(app, "placeholder"))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        PushSDK.receive(push(7, "Sports", "Home team wins", "landing_url" to "app://example.com/sports/story"))
        // Delivery runs through the main looper, so the looper is drained before storage is read.
        shadowOf(Looper.getMainLooper()).idle()

        val kept = PushNotificationService.instance.alertsStorage.getAll().single()
        assertEquals("Home team wins", kept.headline)
        assertEquals("app://example.com/sports/story", kept.storyUrl)
        assertEquals("TYPE_DEEP_LINK", kept.type)
        assertEquals(listOf("Sports"), NotificationsUtils.notificationsData.value!!.map { it.title })

        // the same push again is skipped; one without landing url or body is still kept, with the default headline
        PushSDK.receive(push(7, "Sports", "Home team wins", "landing_url" to "app://example.com/sports/story"))
        PushSDK.receive(push(8, "News", null))
        shadowOf(Looper.getMainLooper()).idle()
        val all = PushNotificationService.instance.alertsStorage.getAll()
        assertEquals(2, all.size)
        val bare = all.single { it.id == 8 }
        assertEquals("New Content Available", bare.headline)
        assertEquals("", bare.storyUrl) // leads nowhere
        assertEquals(2, NotificationsUtils.notificationsData.value!!.size)

        // a tap on the posted push opens its article, as an opened push does
        shadowOf(app).clearNextStartedActivities()
        // The notification is looked up by 7, the same number as the push id; sending its content
        // intent records the activity it would start.
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(7).contentIntent.send()
        val tapped = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(tapped.component!!.className) as Class<Activity>, tapped).setup()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(LatArticlesActivity::class.java.name, started.component!!.className)
        // The stored link used an app scheme; the article extra carries the same host and path
        // under https.
        assertEquals("https://example.com/sports/story", started.getStringExtra("ArticlesActivity.article"))
        assertTrue(started.getBooleanExtra("ArticlesActivity.isNotification", false))
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, started.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
}
