/*
 * Builds the byline text from the signature's section and timestamp, skipping null or empty parts
 * and joining the rest with a bullet. Each setter rebuilds the text at once, so the two may be
 * called in either order.
 */
package com.evrerel.flagship.features.pagebuilder

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.evrerel.flagship.features.sections.model.Signature

/**
 * The byline row of a story: its section and timestamp joined by a dot, led by a dot when it sits
 * beside the save button.
 */
class CellBylineView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var signature: Signature? = null
    private var dotAtFirst = false

    fun setSignature(signature: Signature?) {
        this.signature = signature
        refresh()
    }

    fun setIsDotAtFirst(dotAtFirst: Boolean) {
        this.dotAtFirst = dotAtFirst
        refresh()
    }

    fun setTextGravity(gravity: Int) {
        this.gravity = gravity
    }

    private fun refresh() {
        val parts = listOfNotNull(signature?.section, signature?.timestamp).filter { !TextUtils.isEmpty(it) }
        val line = parts.joinToString(" $DOT ")
        // The leading bullet is added only when there is text, so an empty byline stays empty
        // instead of a lone dot. Section "World" with no timestamp gives "• World".
        text = if (dotAtFirst && line.isNotEmpty()) "$DOT $line" else line
    }

    companion object {
        const val DOT = "\u2022"
    }
}
