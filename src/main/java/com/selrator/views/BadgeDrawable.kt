/*
 * Drawable laid over a tab icon: setNumber() stores the label and visibility and asks for a
 * redraw, and draw() paints a filled circle with centered text while visible. Alpha and color
 * filter go to both paints.
 */
package com.selrator.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * A small round count badge drawn in the top-right corner of a tab icon. A number of 0 or less
 * hides it; counts over 99 show as "99+".
 */
class BadgeDrawable(context: Context) : Drawable() {

    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.badge_background)
        style = Paint.Style.FILL
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.badge_text)
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
        textSize = context.resources.getDimension(R.dimen.badge_text_size)
    }
    private var count = ""
    private var visible = false

    fun setNumber(number: Int) {
        // Zero or a negative number hides the badge; the label is still stored.
        visible = number > 0
        // Example: 100 shows "99+", and 7 shows "7".
        count = if (number > 99) "99+" else number.toString()
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if (!visible) return
        val bounds = bounds
        // The radius is a quarter of the larger side, so the circle touches the top and right
        // edges. Example: 48 by 48 bounds give radius 12, centered 12 in from the top-right
        // corner.
        val radius = Math.max(bounds.width(), bounds.height()) / 4f
        val centerX = bounds.right - radius
        val centerY = bounds.top + radius
        canvas.drawCircle(centerX, centerY, radius, badgePaint)
        // ascent is negative and descent positive, so this moves the baseline down to center the
        // glyphs: ascent -10 and descent 3 put it 3.5 below the center.
        val textBaseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(count, centerX, textBaseline, textPaint)
    }

    /**
     * No redraw is requested here; the new alpha shows at the next draw.
     */
    override fun setAlpha(alpha: Int) {
        badgePaint.alpha = alpha
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        badgePaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
    }

    /**
     * Translucent because the corners around the circle stay transparent.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
