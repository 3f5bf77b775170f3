package com.sollario.readerui.fragment

import com.sollario.reader_sdk.component.`object`.content.PageCollection

/** Told by the newsstand when one of its editions changed: the archive list is built again. */
internal class GroupsReadyCallback(private val fragment: RecycledPublicationFragment) : (PageCollection?) -> Unit {
    override fun invoke(page: PageCollection?) {
        fragment.setupAdapterDateFormats()
    }
}
