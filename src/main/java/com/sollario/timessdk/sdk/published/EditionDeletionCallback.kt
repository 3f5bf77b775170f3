/*
 * A single-method callback, so callers can pass a Kotlin lambda.
 */
package com.sollario.timessdk.sdk.published

/** Told once a downloaded edition has been deleted, with the published guid it was deleted under. */
fun interface EditionDeletionCallback {
    fun onDeleteSuccess(guid: String?)
}
