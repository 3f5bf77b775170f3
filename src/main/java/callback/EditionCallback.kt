/*
 * A single-method callback, usable as a lambda, that receives the picked edition, which may be
 * null.
 */
package callback

import com.sollario.reader_sdk.component.listener.IBrowsable

/** Told when the user picks an edition (or publication) in the e-newspaper tab, to open it. */
fun interface EditionCallback {
    fun onEditionSelected(edition: IBrowsable?)
}
