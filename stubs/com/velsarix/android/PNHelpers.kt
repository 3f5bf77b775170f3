// Stand-in for the Velsarix push SDK's helpers (com.velsarix.android.PNHelpers).
package com.velsarix.android

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import java.util.UUID

/** Small helpers of the SDK's in-app message views. */
object PNHelpers {
    @JvmStatic
    fun dpToPx(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

    /** Runs at once on the main thread, else posts to it. */
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else Handler(Looper.getMainLooper()).post(runnable)
    }

    @JvmStatic
    fun generateKey(): String = UUID.randomUUID().toString()

    /** The window area of the context's display, in pixels. */
    @JvmStatic
    fun getWindowBounds(context: Context): Rect {
        val metrics = context.resources.displayMetrics
        return Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
    }
}
