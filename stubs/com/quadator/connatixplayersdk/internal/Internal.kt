// Stand-in for the video player SDK's internals (com.quadator.connatixplayersdk.internal).
package com.quadator.connatixplayersdk.internal

import android.util.Log

enum class LogLevel { DEBUG, INFO, ERROR }

/** The SDK's log. */
object Logger {
    @JvmStatic
    fun log(level: LogLevel, tag: String, message: String) {
        when (level) {
            LogLevel.DEBUG -> Log.d(tag, message)
            LogLevel.INFO -> Log.i(tag, message)
            LogLevel.ERROR -> Log.e(tag, message)
        }
    }
}

/** First-in, first-out list. */
class Queue<T> {
    val items: MutableList<T> = mutableListOf()

    fun enqueue(item: T) {
        items.add(item)
    }

    /** Removes and returns the oldest item, or null when empty. */
    fun dequeue(): T? = if (items.isEmpty()) null else items.removeAt(0)
}

/** Receives what a player script call returned. */
fun interface JSResultListener {
    fun onResult(result: String?)
}
