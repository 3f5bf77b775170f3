/*
 * Wraps a lambda as a Runnable whose equality follows the lambda alone.
 */
package com.sollario.timessdk.ui.fragment.reader.content

/**
 * A posted run of a page fragment's padding update. The id tells the posts apart (11/12 the cover's
 * cancel and post, 13/14 the page's); equal actions make equal callbacks.
 */
class DelayedCallback(private val action: () -> Unit, val id: Int) : Runnable {

    override fun run() {
        action()
    }

    /**
     * The id takes no part in equality, so two callbacks around the same action but with different
     * ids are equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is DelayedCallback && other.action == action
    }

    override fun hashCode(): Int {
        return action.hashCode()
    }
}
