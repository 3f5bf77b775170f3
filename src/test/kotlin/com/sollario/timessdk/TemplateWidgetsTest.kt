/*
 * Checks two page-browser widgets under Robolectric: the error card shown when content fails to
 * load, and the item decoration that spaces section starts. The card is attached to a started
 * activity and given a ContentException that carries the request URL and the Volley error as
 * params. The decoration is asked for the offsets of each child of a laid-out horizontal list.
 */
package com.sollario.timessdk

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NetworkResponse
import com.android.volley.VolleyError
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.ui.viewholder.TemplatePageErrorViewHolder
import com.sollario.timessdk.ui.widget.carousel.SeparatorDecoration
import com.selrator.TestCoreApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The template page's error card and the section separators of the page browser. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class TemplateWidgetsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun errorCardShowsTheReasonAndTheFailedRequestInItsDebugText() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val card = TemplatePageErrorViewHolder(container, null, null)
        card.setupErrorCard()
        val error = ContentException(ContentException.Reason.CONNECTION_ERROR, "test")
        error.addParam("arg_url", "http://127.0.0.1/editions/e1.json")
        // A Volley error wrapping a response with status 503 and an empty body. The card's debug
        // text ends with "HTTP 503", taken from this error. It begins with the reason name and the
        // arg_url param, joined by " : ".
        error.addParam("arg_error", VolleyError(NetworkResponse(503, ByteArray(0), false, 0, emptyList())))

        card.showError(error)
        // Runs whatever showError queued on the main looper, so the text and visibility are read
        // after they have been applied.
        ShadowLooper.idleMainLooper()

        assertEquals("CONNECTION_ERROR", card.mTextView.text.toString())
        assertEquals(View.VISIBLE, card.debugOptionsContainer!!.visibility)
        val debug = card.debugTextView!!.text.toString()
        assertTrue(debug, debug.startsWith("CONNECTION_ERROR : http://127.0.0.1/editions/e1.json"))
        assertTrue(debug, debug.endsWith("HTTP 503"))
    }

    @Test
    fun separatorsMakeRoomOnBothSidesOfEachListedSectionStart() {
        val list = RecyclerView(app)
        list.layoutManager = LinearLayoutManager(app, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(app).apply { layoutParams = RecyclerView.LayoutParams(50, 50) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 4
        }
        // Laying out at 400 by 60 fits all four 50-pixel children (200 pixels in all). So
        // getChildAt(position) is the child at that adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 60)
        // The expected offset is the intrinsic width of the left separator drawable from the app's
        // resources.
        val width = app.getDrawable(com.spreedinc.providers.talrotia.ladailynews.R.drawable.section_separator_shape_decoration_left)!!.intrinsicWidth
        // Section starts are given as adapter positions. With [2], position 2 gets the width on
        // its left and position 1, just before it, gets the width on its right. Positions 0 and 3
        // get nothing.
        val decoration = SeparatorDecoration(app, listOf(2))

        fun offsets(position: Int) = Rect().also { decoration.getItemOffsets(it, list.getChildAt(position), list, RecyclerView.State()) }
        assertEquals(Rect(0, 0, width, 0), offsets(1))
        assertEquals(Rect(width, 0, 0, 0), offsets(2))
        assertEquals(Rect(0, 0, 0, 0), offsets(0))
        assertEquals(Rect(0, 0, 0, 0), offsets(3))
    }
}
