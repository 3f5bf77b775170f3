/*
 * Checks the player's READY event and how it affects the article video row the player is given.
 * The test inflates the full-width video row layout into a container attached as the activity's
 * content and builds the view holder and the player over it. It then attaches the player and
 * registers for READY. Nothing is reported until playerIsRendered is called on a
 * WebPlayerInterface built over the player. After that call, idling the main looper delivers the
 * event to onPlayerEvent and hides the row's poster image.
 */
package com.quadator.connatixplayersdk.external

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.evrerel.flagship.features.articles.recycler.holders.PlayableMediaViewHolder
import com.quadator.connatixplayersdk.internal.managers.WebPlayerInterface
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConnatixPlayerRenderTest {

    @Test
    fun renderedPlayerReportsReadyToItsArticleRowAndListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Inflated without a parent and then added to a container that becomes the activity's
        // content, so the row is attached.
        val row = LayoutInflater.from(activity).inflate(R.layout.fragment_article_full_width_video_tumbnail, null)
        val container = LinearLayout(activity).apply { addView(row) }
        activity.setContentView(container)
        val events = ArrayList<EventType>()

        // the README's example, as written
        val holder = PlayableMediaViewHolder(row)        // the article's video row
        val player = ConnatixPlayer(activity, holder)
        container.addView(player)                        // it posts to its page only while attached
        player.onPlayerEvent = { event -> events += event.type }
        player.listenForEvent(EventType.READY)           // told once the page has rendered the player

        // READY waits until the page has rendered the player
        shadowOf(Looper.getMainLooper()).idle()
        // Idling alone must not deliver READY, and the poster must still be showing.
        assertEquals(emptyList<EventType>(), events)
        assertEquals(View.VISIBLE, holder.mediaImage.visibility)

        // The render callback is invoked directly, and its effects are checked only after the main
        // looper is idled.
        WebPlayerInterface(player).playerIsRendered()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(EventType.READY), events)
        // the player takes the poster's place in the row
        assertEquals(View.GONE, holder.mediaImage.visibility)
    }
}
