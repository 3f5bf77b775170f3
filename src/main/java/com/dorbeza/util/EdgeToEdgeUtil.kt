/*
 * Each alias ends in applyEdgeToEdge. It first lets the window draw behind the bars, then installs
 * the listener that pads the content view.
 */
package com.dorbeza.util

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/**
 * Lays a screen out edge to edge (behind the system bars) while keeping its content clear of them:
 * the content view is padded by the system bars' insets. The screens call it by several names.
 */
class EdgeToEdgeUtil {
    fun applyEdgeToEdge(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        // Without a content view nothing is padded, although the window has already been set edge
        // to edge.
        val content = activity.findViewById<View>(android.R.id.content) ?: return
        ViewCompat.setOnApplyWindowInsetsListener(content) { view, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(left = bars.left, top = bars.top, right = bars.right, bottom = bars.bottom)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Asks for an inset pass now, so the padding appears without waiting for one.
        ViewCompat.requestApplyInsets(content)
    }

    fun applyEdgeToEdgeForActivity(activity: Activity) = applyEdgeToEdge(activity)

    fun setUp(activity: Activity) = applyEdgeToEdge(activity)

    fun a(activity: Activity) = applyEdgeToEdge(activity)
}
