/*
 * Shapes the placeholder from the view's padded bounds and makes stopping final.
 */
package selnevel.loading.skeleton.drawer

import android.graphics.Path
import android.graphics.RectF
import android.view.View

/** Draws the placeholder as one rounded rectangle over the view's content area. */
class RectSkeletonDrawer(view: View) : SkeletonDrawer(view) {

    /** Set once stopped: a stop that comes before the deferred start (after layout) keeps it off. */
    private var stopped = false

    override fun startAnimation() {
        // Once stopped, any later start does nothing; the private flag is never cleared.
        if (!stopped) super.startAnimation()
    }

    override fun stopAnimation() {
        stopped = true
        super.stopAnimation()
    }

    override fun updatePaths() {
        // Cleared first, so each update replaces the old shape instead of adding to it.
        basePath.reset()
        val bounds = RectF(
            view.paddingLeft.toFloat(),
            view.paddingTop.toFloat(),
            (view.width - view.paddingRight).toFloat(),
            (view.height - view.paddingBottom).toFloat()
        )
        // For example, a 100 px wide view with 60 px of padding on each side has a width of -20,
        // so the path stays empty.
        if (bounds.width() > 0f && bounds.height() > 0f) {
            basePath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
        }
    }
}
