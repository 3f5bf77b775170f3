/*
 * A fun interface, so a Kotlin lambda can be passed wherever a browser waits for its editions
 * list.
 */
package com.sollario.timessdk.ui.activity

import com.sollario.reader_sdk.component.listener.IBrowsable

/** Gets the editions a reader's editions browser lists (null when there are none to be had). */
fun interface EditionsResultListener {
    fun result(editions: List<IBrowsable?>?)
}
