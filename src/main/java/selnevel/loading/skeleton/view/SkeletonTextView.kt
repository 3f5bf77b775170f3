/*
 * A text view tied to a RectSkeletonDrawer, which reads its XML attributes at construction. Every
 * draw asks the drawer first, and the text is drawn only when the drawer returns false.
 */
package selnevel.loading.skeleton.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import selnevel.loading.skeleton.drawer.ISkeletonDrawer
import selnevel.loading.skeleton.drawer.RectSkeletonDrawer

/** A text view that shows a shimmering placeholder in place of its text until [d] is called. */
class SkeletonTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs), ISkeletonDrawer {

    /**
     * Ready before the first draw, since it is built during field setup.
     */
    val skeleton = RectSkeletonDrawer(this).apply { applyAttributes(attrs) }

    override fun onDraw(canvas: Canvas) {
        if (!skeleton.drawSkeleton(canvas)) super.onDraw(canvas)
    }

    /**
     * Stopping is final: this drawer ignores any start that comes afterwards.
     */
    override fun d() = skeleton.stopAnimation()
}
