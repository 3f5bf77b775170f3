/*
 * Checks a skeleton placeholder view. A SkeletonTextView styled through attributes draws a base
 * shape and then a highlight over its text while its animator runs, and draws neither after d(). A
 * Canvas subclass records each drawPath call as the path's bounds and the paint colour, so shapes
 * and colours are read without rendering pixels. A view on which d() is called before its
 * animation starts must not start on a later startAnimation.
 */
package selnevel.loading.skeleton

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.widget.FrameLayout
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import selnevel.loading.skeleton.view.SkeletonTextView

@RunWith(RobolectricTestRunner::class)
class SkeletonDrawerTest {
    /** Keeps the paths drawn on it with their colours. */
    private class PathCanvas : Canvas() {
        /**
         * Holds one entry per drawPath call in drawing order; other kinds of drawing still go to
         * Canvas.
         */
        val drawn = ArrayList<Pair<RectF, Int>>()
        override fun drawPath(path: Path, paint: Paint) {
            drawn += RectF().also { path.computeBounds(it, true) } to paint.color
        }
    }

    @Test
    fun placeholderCoversTheTextUntilStoppedWithItsStyledColours() {
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        val activity = controller.get()
        // The values are given as strings, as in layout XML; the colour parses to red 51, green
        // 102, blue 204.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.skeletonMainColor, "#3366CC")
            .addAttribute(R.attr.skeletonFixedDuration, "500")
            .build()
        val view = SkeletonTextView(activity, attrs).apply { text = "Edition"; setPadding(4, 4, 4, 4) }
        activity.setContentView(FrameLayout(activity).apply { addView(view, 200, 40) })
        // Making the activity visible attaches its content to a window, so the view is measured
        // and laid out at 200 by 40 before it is drawn.
        controller.start().resume().visible()
        // Robolectric ends endless animations at once, so the laid-out view's shimmer is restarted here
        view.skeleton.startAnimation()
        assertTrue(view.skeleton.animator.isStarted)
        // the duration and colours come from the view's attributes
        assertEquals(500L, view.skeleton.animator.duration)
        val canvas = PathCanvas()
        view.draw(canvas)
        // the base shape over the padded content, then the highlight: the base lightened by 0.2
        assertEquals(RectF(4f, 4f, 196f, 36f), canvas.drawn[0].first)
        assertEquals(Color.rgb(0x33, 0x66, 0xCC), canvas.drawn[0].second)
        // The expected highlight keeps the base's hue and saturation and raises its HSL lightness
        // from 0.5 to 0.7, so 51, 102, 204 becomes 132, 163, 224.
        assertEquals(Color.rgb(132, 163, 224), canvas.drawn[1].second)

        // once stopped the view draws its own text again
        view.d()
        assertFalse(view.skeleton.animator.isStarted)
        val after = PathCanvas()
        view.draw(after)
        assertTrue(after.drawn.isEmpty())

        // stopped before its deferred start (its content came at once), it stays off
        val early = SkeletonTextView(activity).apply { d() }
        early.skeleton.startAnimation()
        assertFalse(early.skeleton.animator.isStarted)
    }
}
