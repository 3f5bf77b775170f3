/*
 * Tests alert rules under the core test application. formatSentTime is checked against calendars
 * built by stepping back whole days from now. PushAlertsStorage is written, updated for one alert,
 * and reloaded into NotificationsUtils to check read flags and parsed timestamps. Finally the
 * AlertsManager singleton is switched off, and its switch events and new-topic flag are observed.
 */
package com.evrerel.flagship.features.notification

import com.evrerel.flagship.content.notifications.NotificationData
import com.ixtania.pushnotifications.PushAlertsStorage
import com.selrator.TestCoreApp
import com.selrator.notifications.AlertsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class AlertRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun sentTimeIsLabelledForTodayYesterdayAndTwoDaysAgoOnly() {
        val format = SimpleDateFormat("h:mm a", Locale.US)
        // Steps the calendar back by whole days while keeping the time of day, so each stamp lands
        // on a known calendar day.
        fun daysAgo(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -days) }
        val today = daysAgo(0)
        assertEquals("Sent at " + format.format(today.time), formatSentTime(today.timeInMillis, format, app))
        assertTrue(formatSentTime(daysAgo(1).timeInMillis, format, app)!!.startsWith("Sent yesterday at "))
        val twoDays = daysAgo(2)
        val dayName = SimpleDateFormat("EEEE", Locale.US).format(twoDays.time)
        assertEquals("Sent $dayName at " + format.format(twoDays.time), formatSentTime(twoDays.timeInMillis, format, app))
        // From three days back no label applies, so the function returns null.
        assertNull(formatSentTime(daysAgo(3).timeInMillis, format, app))
        assertNull(formatSentTime(daysAgo(7).timeInMillis, format, app)) // the same weekday a week ago
    }

    @Test
    fun readAlertsAreWrittenBackAndTheInboxReadsStampsBack() {
        val storage = PushAlertsStorage(app)
        val first = NotificationData("1").apply { id = 1; storyUrl = "https://example.com/a"; timestamp = "2024-03-05T14:30:00" }
        val second = NotificationData("2").apply { id = 2; storyUrl = "https://example.com/b"; timestamp = "bad stamp" }
        // Both alerts are stored as JSON, and neither is read.
        storage.saveNotifications(setOf(storage.toJson(first), storage.toJson(second)))

        // as the articles screen marks an opened alert read
        val opened = storage.getAll().first { it.notifId == "1" }.apply { isRead = true }
        // saveAll is given only the opened alert, keyed by its id. The other alert stays stored
        // and unread, as the next check shows.
        storage.saveAll(hashMapOf<Any, Any>(opened.notifId to opened))
        assertEquals(mapOf("1" to true, "2" to false), storage.getAll().associate { it.notifId to it.isRead })

        // Re-reads storage into the notificationsData value that the inbox reads.
        NotificationsUtils.reload(storage)
        val times = NotificationsUtils.notificationsData.value!!.associate { it.notificationData.notifId to it.time }
        // A stamp without a zone is read as local time, to the minute.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2024-03-05 14:30"), times["1"])
        // A stamp that cannot be parsed gives time 0 instead of failing the reload.
        assertEquals(0L, times["2"]!!.time)
    }

    @Test
    fun alertsSwitchNewTopicsAndWhatTheSwitchTells() {
        val manager = AlertsManager.getInstance()
        val seen = ArrayList<Boolean>()
        // The subscriber receives true first, the state at subscription, and then false after the
        // switch.
        val subscription = manager.alertsEnabledObservable.subscribe { seen.add(it) }
        assertTrue(manager.areNotificationsEnabled())
        manager.setAlertsEnabled(false)
        assertFalse(manager.areNotificationsEnabled())
        assertFalse(AlertsManager.isTopicsEnabled())
        // Unsubscribes before asserting, so no later change is recorded.
        subscription.unsubscribe()
        assertEquals(listOf(true, false), seen)

        // both config topics are new until the topic settings have shown them
        assertTrue(manager.hasNewTopics())
        // Subscribing and unsubscribing both count: after one topic is set to true the other is
        // still new, and the flag clears only once the second topic is set to false.
        manager.setTopicSubscribed("breaking-news", true)
        assertTrue(manager.hasNewTopics())
        manager.setTopicSubscribed("sports", false)
        assertFalse(manager.hasNewTopics())
    }
}
