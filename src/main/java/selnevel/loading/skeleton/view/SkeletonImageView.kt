/*
 * An image view tied to a RectSkeletonDrawer, which reads the view's XML attributes during
 * construction. Each draw goes to the drawer first, and the image is drawn only when the drawer
 * reports it drew nothing.
 */
package selnevel.loading.skeleton.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import selnevel.loading.skeleton.drawer.ISkeletonDrawer
import selnevel.loading.skeleton.drawer.RectSkeletonDrawer

/** An image view that shows a shimmering placeholder in place of its image until [d] is called. */
class SkeletonImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs), ISkeletonDrawer {

    /**
     * Created while the fields are set up, so it is ready before the first draw.
     */
    val skeleton = RectSkeletonDrawer(this).apply { applyAttributes(attrs) }

    override fun onDraw(canvas: Canvas) {
        if (!skeleton.drawSkeleton(canvas)) super.onDraw(canvas)
    }

    /**
     * After this, the drawer stays stopped for good, even if it is started again.
     */
    override fun d() = skeleton.stopAnimation()
}
