/*
 * Draws separator drawables between items of a RecyclerView decorated with HORIZONTAL orientation,
 * but only at the adapter positions listed in positions. getItemOffsets reserves the space: an
 * item whose own position is listed gets a left gap as wide as the left drawable, and an item
 * whose next position is listed gets a right gap as wide as the right drawable. onDraw applies the
 * same two membership tests per visible child and paints the drawables into those gaps. A listed
 * position p therefore yields two drawables side by side, one at the right edge of item p-1 and
 * one at the left edge of item p.
 */
package com.sollario.timessdk.ui.widget.carousel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.spreedinc.providers.talrotia.ladailynews.R
import kotlin.math.roundToInt

class SeparatorDecoration(context: Context, private val positions : List<Int>?) : DividerItemDecoration(context, HORIZONTAL) {

    /**
     * Reused for every child in onDraw to receive the decorated bounds, so drawing does not
     * allocate a Rect per child.
     */
    private val decoratedBounds = Rect()
    /**
     * getDrawable may return null; each use is null-guarded, so a missing drawable means zero
     * offset and nothing drawn on that side.
     */
    private val rightSeparator = context.getDrawable(R.drawable.section_separator_shape_decoration_right)
    private val leftSeparator = context.getDrawable(R.drawable.section_separator_shape_decoration_left)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val childAdapterPosition = parent.getChildAdapterPosition(view)
        // A view with no adapter position cannot be matched against positions, so it gets no extra
        // space.
        if (childAdapterPosition == RecyclerView.NO_POSITION) {
            outRect.setEmpty()
            return
        }
        val left = if (positions?.contains(childAdapterPosition) == true) leftSeparator?.intrinsicWidth ?: 0 else 0
        // Example with positions = [3]: item 2 tests 3 and gets right = right drawable width, item
        // 3 tests 3 and gets left = left drawable width; a null positions list gives 0 on both
        // sides.
        val right = if(positions?.contains(childAdapterPosition + 1) == true) rightSeparator?.intrinsicWidth ?: 0 else 0
        outRect.set(left, 0, right, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager ?: return

        // Save and the matching restore at the end keep the clip below from affecting other
        // decorations drawn on the same canvas.
        c.save()
        val top: Int
        val bottom: Int
        // With clipToPadding the separators span only the padded area; otherwise they run the full
        // height of the RecyclerView.
        if (parent.clipToPadding) {
            top = parent.paddingTop
            bottom = parent.height - parent.paddingBottom
            c.clipRect(parent.paddingLeft, top,
                parent.width - parent.paddingRight, bottom)
        } else {
            top = 0
            bottom = parent.height
        }

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val childAdapterPosition = parent.getChildAdapterPosition(child)
            if (childAdapterPosition == RecyclerView.NO_POSITION) {
                continue
            }
            // Must use the same test as the right offset in getItemOffsets, or the drawable would
            // be drawn where no space was reserved.
            if(positions?.contains(childAdapterPosition + 1) == true) {
                rightSeparator?.let {separator ->
                    layoutManager.getDecoratedBoundsWithMargins(child, decoratedBounds)

                    // translationX is added so the separator moves with a child that is being
                    // animated or dragged sideways.
                    val right = decoratedBounds.right + child.translationX.roundToInt()
                    // The right drawable is placed flush against the right edge of the decorated
                    // bounds, filling the reserved right offset.
                    val rightSeparatorLeft = right - separator.intrinsicWidth
                    val rightSeparatorRight = right
                    separator.setBounds(rightSeparatorLeft, top, rightSeparatorRight, bottom)
                    separator.draw(c)
                }
            }
            if(positions?.contains(childAdapterPosition) == true) {
                leftSeparator?.let { separator ->
                    layoutManager.getDecoratedBoundsWithMargins(child, decoratedBounds)

                    // The left drawable starts at the left edge of the decorated bounds and spans
                    // its intrinsic width, filling the reserved left offset.
                    val left = decoratedBounds.left + child.translationX.roundToInt()

                    val leftSeparatorLeft = left
                    val leftSeparatorRight = leftSeparatorLeft + separator.intrinsicWidth
                    separator.setBounds(leftSeparatorLeft, top, leftSeparatorRight, bottom)
                    separator.draw(c)
                }
            }
        }
        c.restore()
    }
}
