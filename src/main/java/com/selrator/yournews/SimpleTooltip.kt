/*
 * Places a popup next to an anchor view in screen coordinates. The PopupWindow is made once, when
 * the tooltip is built. Each show sets the text, measures the content and computes where the
 * content's edge meets the anchor's edge. Builder only collects settings, and the tooltip reads
 * them again at show time.
 */
package com.selrator.yournews

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A tooltip beside a view: its content view, with the text in the content's text view, shown in a
 * popup on the [Builder.gravity] side of the anchor; a tap outside closes it.
 */
class SimpleTooltip private constructor(private val builder: Builder) {

    private val popup = PopupWindow(
        builder.contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false
    ).apply {
        // The popup is not focusable, but outside touches are still delivered to it. Its
        // background drawable is colour int 0, which is fully transparent, so nothing is drawn
        // behind the content.
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0))
    }

    fun show() {
        val anchor = builder.anchorView ?: return
        val content = builder.contentView ?: return
        content.findViewById<TextView>(builder.textViewId)?.text = builder.text
        // The content is measured without limits, so measuredWidth and measuredHeight give its
        // natural size before it is placed.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val x: Int
        val y: Int
        // Gravity is matched by equality, so a combined value such as TOP together with
        // CENTER_HORIZONTAL falls to the below case. Take an anchor at (100, 400) that is 80 by
        // 40, with content 120 by 30. TOP gives (80, 370), below gives (80, 440), START gives
        // (-20, 405) and END gives (180, 405).
        when (builder.gravity) {
            Gravity.TOP -> {
                x = location[0] + (anchor.width - content.measuredWidth) / 2
                y = location[1] - content.measuredHeight
            }
            Gravity.START, Gravity.LEFT -> {
                x = location[0] - content.measuredWidth
                y = location[1] + (anchor.height - content.measuredHeight) / 2
            }
            Gravity.END, Gravity.RIGHT -> {
                x = location[0] + anchor.width
                y = location[1] + (anchor.height - content.measuredHeight) / 2
            }
            else -> {
                x = location[0] + (anchor.width - content.measuredWidth) / 2
                y = location[1] + anchor.height
            }
        }
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
    }

    /** What the tooltip shows and where. */
    class Builder(val context: Context) {
        var anchorView: View? = null
        var text: String? = null
        var gravity: Int = Gravity.BOTTOM
        var contentView: View? = null
        var textViewId: Int = View.NO_ID

        /**
         * The tooltip keeps this builder, so fields changed later are read at show. The popup's
         * content view, however, is fixed here.
         */
        fun build(): SimpleTooltip = SimpleTooltip(this)
    }
}
