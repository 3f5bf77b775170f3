/*
 * Serializable value holding a file's source URL, local path and byte size, with defaults so it
 * can be built with no arguments.
 */
package com.sollario.timessdk.data.model

import java.io.Serializable

/** One file of a published edition's content: where it comes from and its size in bytes. */
class PublishedEditionContentsModelItem(
    @JvmField var url: String? = null,
    @JvmField var path: String? = null,
    @JvmField var size: Long = 0L
) : Serializable {
    companion object {
        /**
         * Must match the saved data for Java serialization to read the item back.
         */
        private const val serialVersionUID = 1L
    }
}
