/*
 * Runs alpha fades through each view's ViewPropertyAnimator. Before a fade starts, the previous
 * fade's listener is cleared and its animation cancelled, so an earlier fade cannot finish late
 * and undo the new one.
 */
package com.evrerel.flagship.features.sections.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Fades views in and out; a view faded out ends GONE, one faded in VISIBLE. */
object AnimationHelper {
    const val DURATION_MS = 250L

    /** Fades the view in, then runs onEnd. */
    @JvmStatic
    fun show(view: View?, onEnd: (() -> Unit)?) {
        view ?: return
        // Clearing the listener before cancelling keeps a pending hide from setting the view GONE
        // after this show has begun.
        view.animate().setListener(null).cancel()
        // A view that is already visible fades up from its current alpha instead of jumping to 0.
        if (view.visibility != View.VISIBLE) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
        }
        view.animate().alpha(1f).setDuration(DURATION_MS).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The listener is dropped so that later animations on this view do not run onEnd
                // again.
                view.animate().setListener(null)
                onEnd?.invoke()
            }
        }).start()
    }

    @JvmStatic
    fun hide(view: View?) {
        view ?: return
        // A GONE view is left as it is. A view that is still fading out is VISIBLE, so the fade
        // restarts from its current alpha.
        if (view.visibility == View.GONE) return
        view.animate().setListener(null).cancel()
        view.animate().alpha(0f).setDuration(DURATION_MS).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.animate().setListener(null)
                view.visibility = View.GONE
                // Alpha is reset to 1, so a later plain setVisibility(VISIBLE) shows the view
                // fully.
                view.alpha = 1f
            }
        }).start()
    }

    @JvmStatic
    fun animateIn(view: View, onEnd: (() -> Unit)?) = show(view, onEnd)

    @JvmStatic
    fun animateOut(view: View) = hide(view)
}
