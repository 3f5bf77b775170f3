/*
 * List-building extension that skips null entries.
 */
package com.sollario.readerui.fragment.settings

/** Adds the item when there is one (a settings row that could not be built is left out). */
fun <T> ArrayList<T>.addAllNonEmpty(item: T?) {
    if (item != null) add(item)
}
