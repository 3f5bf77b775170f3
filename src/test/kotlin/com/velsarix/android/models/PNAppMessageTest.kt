/*
 * Checks an in-app message model decoded from JSON in two ways: when isDisplayable accepts it, and
 * how a message handed to the SDK is shown over the main activity and closed. Every message is
 * built by message(), which adds a fixed id and a template to the given fields, so a case starts
 * displayable unless its fields say otherwise. The custom-scope case writes trigger values into
 * the session manager's storage before it asks. The display case replaces the SDK's single
 * instance before it builds the activity.
 */
package com.velsarix.android.models

import android.os.Looper
import android.view.WindowManager
import com.dorbeza.activities.MainActivity
import com.velsarix.android.PushConfig
import com.velsarix.android.PushSDK
import org.robolectric.RuntimeEnvironment
import com.velsarix.android.enums.PNAppMessagePosition
import com.velsarix.android.session.PNSessionManager
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PNAppMessageTest {
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * JUnit makes a new instance of the class for each test method, so each test gets a fresh
     * manager over the same app's storage.
     */
    private val sessions = PNSessionManager(RuntimeEnvironment.getApplication())

    /**
     * The body is spliced in after template_html, so it must be one or more JSON members; an empty
     * body would leave a trailing comma and fail to decode.
     */
    private fun message(body: String) = json.decodeFromString<PNAppMessage>("""{"id": 7, "template_html": "<html></html>", $body}""")

    @Test
    fun displayableOnlyWithTemplateBeforeEndAndOnceUnlessRedisplayed() {
        // A single empty schedule has no end date, no conditions and no redisplay.
        val plain = message(""""style": "banner", "schedules": [{}]""")
        assertTrue(PNAppMessage.isDisplayable(plain, sessions, 0))
        // A banner with no position given is expected at the bottom.
        assertEquals(PNAppMessagePosition.BOTTOM, plain.getPosition(RuntimeEnvironment.getApplication()))

        assertFalse(PNAppMessage.isDisplayable(plain.copy(templateHtml = null), sessions, 0))
        // An end date in the past is enough to refuse a message that has a template.
        assertFalse(PNAppMessage.isDisplayable(message(""""schedules": [{"end_date": "2001-01-01T00:00:00Z"}]"""), sessions, 0))

        plain.hasDisplayed = true
        // Once shown, a plain message is refused, but a schedule that enables redisplay lets it
        // through.
        assertFalse(PNAppMessage.isDisplayable(plain, sessions, 0))
        val again = message(""""schedules": [{"behavior": {"redisplay": {"enabled": true}}}]""").apply { hasDisplayed = true }
        assertTrue(PNAppMessage.isDisplayable(again, sessions, 0))
    }

    @Test
    fun customScopeComparesStoredTriggerValues() {
        // commit writes synchronously, so the stored value 5 is in place before isDisplayable
        // reads it.
        sessions.storage.edit().putString("attr.am_triggers", """{"articles_read": "5"}""").commit()
        fun custom(qualifier: String, value: String) = message(
            """"schedules": [{"conditions": {"scope": "custom",
               "triggers": {"or": [{"and": [{"articles_read": {"$qualifier": "$value"}}]}]}}}]"""
        )
        assertTrue(PNAppMessage.isDisplayable(custom("gte", "5"), sessions, 0))
        // eq with 5.0 passes against the stored 5, which shows the values are compared as numbers,
        // not as strings.
        assertTrue(PNAppMessage.isDisplayable(custom("eq", "5.0"), sessions, 0))
        assertFalse(PNAppMessage.isDisplayable(custom("gt", "5"), sessions, 0))
        // A value that is not a number makes the condition false rather than throwing.
        assertFalse(PNAppMessage.isDisplayable(custom("lt", "abc"), sessions, 0))
    }

    @Test
    fun handedInMessageShowsOverTheMainScreenAndCloses() {
        // the SDK's statics outlive the app between tests: started afresh on this app, as its start would
        PushSDK.instance = PushSDK(PushConfig(RuntimeEnvironment.getApplication(), "placeholder"))
        // setup() takes the activity through create, start, resume and visible, so its window has
        // the token the popup is checked against.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shown = PushSDK.receiveAppMessage(message(""""style": "modal", "theme": {"close_button_visible": true}, "schedules": [{}]"""))!!
        shown.webView.webViewClient.onPageFinished(shown.webView, "about:blank") // the web view has loaded the template
        // Runs the main-thread work that the page-finished call posted, so the popup is showing
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown.popupWindow!!.isShowing)
        assertEquals(main.window.decorView.windowToken, (shown.view.rootView.layoutParams as WindowManager.LayoutParams).token)

        // Closing clears the popup reference and detaches the message view.
        shown.closeButton.performClick()
        assertNull(shown.popupWindow)
        assertFalse(shown.view.isAttachedToWindow)
    }
}
