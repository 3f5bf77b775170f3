/*
 * A callback with one method, which receives the chosen position.
 */
package listener

/** Told which position of a multi-publication screen the user chose. */
interface SelectionListener {
    fun onSelectionChanged(position: Int)
}
