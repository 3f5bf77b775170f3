// Stand-in for the Velsarix push SDK (com.velsarix.android.AppMessageLayout).
package com.velsarix.android

import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.RelativeLayout
import com.velsarix.android.enums.PNAppMessagePosition

/**
 * Full-window layout under an in-app message. When it intercepts touches, taps outside the message
 * stop here; otherwise they fall through to the screen below. Back is handed to [Callbacks].
 */
class AppMessageLayout(context: Context, val interceptTouches: Boolean) : RelativeLayout(context) {

    /** What the layout reports to its message. */
    interface Callbacks {
        fun onBackPressed()
    }

    private var callbacks: Callbacks? = null

    fun setCallbacks(callbacks: Callbacks) {
        this.callbacks = callbacks
    }

    fun setPosition(position: PNAppMessagePosition) {
        gravity = when (position) {
            PNAppMessagePosition.TOP -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
            PNAppMessagePosition.BOTTOM -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            PNAppMessagePosition.CENTER, PNAppMessagePosition.FULLSCREEN -> Gravity.CENTER
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!interceptTouches) return false
        super.onTouchEvent(event)
        return true
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val back = event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
        if (back && callbacks != null) {
            callbacks!!.onBackPressed()
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
