/*
 * Adds two hooks to the reader web view: setShouldSnapToPage switches fling filtering on or off,
 * and setTouchListener receives a flag each time a finger goes down.
 */
package com.sollario.timessdk.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.sollario.reader_sdk.widget.PSWebView

/**
 * The web view of paged template articles. When it snaps to pages, flings do not carry it past a
 * page (the page fragment settles it on a page once scrolling ends). Its touch listener hears at
 * the start of each gesture whether it is a pinch (two or more fingers).
 */
class SnappingWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PSWebView(context, attrs) {

    private var shouldSnapToPage = false
    private var touchListener: ((Boolean) -> Unit)? = null

    fun setShouldSnapToPage(snap: Boolean) {
        shouldSnapToPage = snap
    }

    fun setTouchListener(listener: (Boolean) -> Unit) {
        touchListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The first finger calls the listener with false and every further finger with true, so a
        // pinch is known as its second finger lands; the event still goes on to the web view.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> touchListener?.invoke(false)
            MotionEvent.ACTION_POINTER_DOWN -> touchListener?.invoke(true)
        }
        return super.onTouchEvent(event)
    }

    override fun flingScroll(vx: Int, vy: Int) {
        // Snapping keeps only the vertical velocity: vx 4000 and vy -1200 become flingScroll(0,
        // -1200).
        if (shouldSnapToPage) super.flingScroll(0, vy) else super.flingScroll(vx, vy)
    }
}
