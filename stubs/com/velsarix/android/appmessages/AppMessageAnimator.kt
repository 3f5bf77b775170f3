// Stand-in for the Velsarix push SDK (com.velsarix.android.appmessages.AppMessageAnimator).
package com.velsarix.android.appmessages

import android.content.Context
import android.view.View

/** How a message's card comes in: "fade", "slide_up", "slide_down", or at once. */
class AppMessageAnimator(val displayAnimation: String?, val context: Context) {

    fun animateIn(view: View) {
        val distance = context.resources.displayMetrics.heightPixels / 4f
        when (displayAnimation) {
            "fade" -> { view.alpha = 0f; view.animate().alpha(1f).setDuration(DURATION).start() }
            "slide_up" -> { view.translationY = distance; view.animate().translationY(0f).setDuration(DURATION).start() }
            "slide_down" -> { view.translationY = -distance; view.animate().translationY(0f).setDuration(DURATION).start() }
        }
    }

    private companion object {
        const val DURATION = 300L
    }
}
