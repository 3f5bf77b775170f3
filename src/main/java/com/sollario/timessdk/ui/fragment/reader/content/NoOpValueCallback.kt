/*
 * Discards every value it receives, and one shared instance serves all callers.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.webkit.ValueCallback

/** The result callback of page-script calls whose result nobody reads. */
class NoOpValueCallback private constructor() : ValueCallback<String> {

    override fun onReceiveValue(value: String?) {
    }

    companion object {
        /**
         * JvmField exposes the instance to Java as a static field, and the private constructor
         * keeps it the only one.
         */
        @JvmField
        val instance = NoOpValueCallback()
    }
}
