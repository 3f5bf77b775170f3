/*
 * Checks, under Robolectric, one listener that both pads a view from window insets and acts as a
 * predicate. The single test attaches a plain view to a real activity, feeds the listener empty
 * insets, then reads the view's padding, its background and the window's status bar appearance. It
 * ends by calling the predicate form built from a lambda.
 */
package app.insets

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InsetsPaddingListenerTest {
    @Test
    fun barsPadTheViewOnTheBarBackgroundWithDarkStatusIcons() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = View(activity).apply { setPadding(5, 70, 6, 90) }
        activity.setContentView(view)
        // Idling the main looper lets the layout pass run, so the view is attached and has root
        // window insets when they are read below.
        shadowOf(Looper.getMainLooper()).idle()
        val insets = WindowInsetsCompat.Builder().build()

        val listener = InsetsPaddingListener(activity)
        // the insets are passed on unconsumed
        assertSame(insets, listener.onApplyWindowInsets(view, insets))
        val root = ViewCompat.getRootWindowInsets(view)!!
        // top and bottom padding are the root's bar insets, replacing the old ones; sides stay
        assertEquals(listOf(5, root.getInsets(519).top, 6, root.getInsets(2).bottom),
            listOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom))
        // 0xFFFFFFFF is opaque white as an ARGB int; the listener paints it as a ColorDrawable
        // behind the padded view.
        assertEquals(0xFFFFFFFF.toInt(), (view.background as android.graphics.drawable.ColorDrawable).color)
        // a white bar background asks for dark status bar icons
        assertTrue(WindowInsetsControllerCompat(activity.window, activity.window.decorView).isAppearanceLightStatusBars)

        // the same holder as an Rx predicate answers through its function
        assertEquals(true, InsetsPaddingListener({ s: Any? -> s == "x" }).call("x"))
    }
}
