/*
 * Declares one lookup from a page id, possibly null, to a fragment or null.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import com.sollario.reader_sdk.fragment.BaseFragment

/** Finds the fragment that shows the page with the given id, for a template web view. */
interface IFragmentLookupListener {
    fun lookup(id: String?): BaseFragment?
}
