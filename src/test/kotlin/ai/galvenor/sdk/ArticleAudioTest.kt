/*
 * Robolectric tests of article audio. The first test builds the playback service and the article
 * host activity, and makes binding to the service resolve in process. It then supplies one article
 * and an ArticleManager, shows the article fragment with the trinity flag on, and polls until a
 * TrinityPlayerView is in the view tree and the service holds a session. Last, it checks that a
 * MediaController connected to that session drives the service's player. The second test checks
 * the fallback notification when a foreground start is refused.
 */
package ai.galvenor.sdk

import android.Manifest
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionToken
import com.evrerel.flagship.features.articles.ArticleManager
import com.evrerel.flagship.features.articles.ArticleManagerHolder
import com.evrerel.flagship.features.articles.ArticlesFragment
import com.evrerel.flagship.features.articles.ArticlesHostActivity
import com.evrerel.flagship.features.articles.ArticlesTestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rx.Observable
import java.time.Duration

/**
 * ArticlesTestApp is the application, and the test reads its articles map and content manager.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ArticlesTestApp::class)
class ArticleAudioTest {
    /**
     * The key of the test app's only article, and the only entry of the fragment's article list.
     */
    private val url = "https://site.test/2024/03/05/audio/"

    /**
     * Depth-first search that returns the first TrinityPlayerView in the tree, or null.
     */
    private fun find(view: View): TrinityPlayerView? = when (view) {
        is TrinityPlayerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    private fun idle() {
        // The real sleep gives other threads time to act; then the main looper runs whatever falls
        // due within the next 20 ms.
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    @Test
    fun articleAudioBindsThePlaybackSessionWhosePlayerTakesTheControls() {
        // Created first, because its binder is needed for the binding set up below.
        val serviceController = Robolectric.buildService(TrinityPlaybackService::class.java).create()
        val service = serviceController.get()
        // setup takes the activity to resumed, so the fragment can be committed at once.
        val controller = Robolectric.buildActivity(ArticlesHostActivity::class.java).setup()
        val activity = controller.get()
        val app = activity.application as ArticlesTestApp
        // the session service binds in-process, as the system would bind it
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, TrinityPlaybackService::class.java),
            service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        )
        // The article JSON under the key: a title, a date and one paragraph of text.
        app.articles[url] = """{"id": "a1", "url": "$url", "title": "Audio", "section": "news",
            "items": [{"type": "title", "text": "Audio"}, {"type": "date", "date": "2024-03-05T15:07:00Z"},
                      {"type": "text", "content": "<p>Listen to this.</p>"}]}"""
        // Installed before the fragment is created, since the fragment is what reads it.
        ArticleManagerHolder.setArticleManager(ArticleManager(Observable.just(app.contentManager)))
        // commitNow attaches the fragment synchronously, so polling starts with it in place.
        activity.supportFragmentManager.beginTransaction().replace(ArticlesHostActivity.CONTENT, ArticlesFragment().apply {
            arguments = Bundle().apply {
                // One article, opened at page 0 and shown as an article, with the trinity feature
                // switched on.
                putStringArrayList("ArticlesFragment.KEY_ARTICLES_META", arrayListOf(url))
                putInt("ArticlesFragment.KEY_CURRENT_PAGE_ITEM", 0)
                putBoolean("ArticlesFragment.KEY_IS_ARTICLE", true)
                putBoolean("ArticlesFragment.KEY_IS_TRINITY_ON", true)
            }
        }).commitNow()

        // Polls up to 150 rounds of about 10 ms sleep and 20 ms of looper time; once both the view
        // and a session exist, the remaining rounds do nothing.
        var playerView: TrinityPlayerView? = null
        repeat(150) {
            if (playerView == null || service.sessions.isEmpty()) {
                playerView = find(activity.window.decorView)
                idle()
            }
        }
        // the audio item is in the article; with no audio service its view stays hidden
        assertNotNull(playerView)
        assertEquals(View.GONE, playerView!!.visibility)
        // its presenter's controller is connected to the service's session
        assertEquals(1, service.sessions.size)

        // the session's controls drive the service's player
        val token = SessionToken(app, ComponentName(app, TrinityPlaybackService::class.java))
        // buildAsync connects in the background, so the future is polled below instead of read at
        // once.
        val future = MediaController.Builder(app, token).buildAsync()
        // Up to 50 rounds; get still blocks if the future isn't done by then.
        repeat(50) { if (!future.isDone) idle() }
        future.get().play()
        // Gives the play command time to reach the service's player before the check.
        repeat(20) { idle() }
        assertTrue(service.player.playWhenReady)
        serviceController.destroy()
    }

    @Test
    fun blockedForegroundStartPostsOneFallbackNotificationOnlyWithThePermission() {
        val controller = Robolectric.buildService(TrinityPlaybackService::class.java).create()
        val service = controller.get()
        val manager = service.getSystemService(NotificationManager::class.java)
        val notifications = shadowOf(manager)
        // Before POST_NOTIFICATIONS is granted, a refused start must post nothing.
        service.MediaSessionServiceListener().onForegroundServiceStartNotAllowedException()
        assertEquals(0, notifications.allNotifications.size)

        shadowOf(service.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Two refusals in a row, showing that repeated calls share one notification.
        repeat(2) { service.MediaSessionServiceListener().onForegroundServiceStartNotAllowedException() }
        // the second replaces the first, in the audio channel
        assertEquals(1, notifications.allNotifications.size)
        // The channel is looked up by its id, and its visible name is checked.
        assertEquals("Article audio",
            manager.getNotificationChannel("trinity_player_session_notification_channel_id").name)
        controller.destroy()
    }
}
