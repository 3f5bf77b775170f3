package com.sollario.readerui.fragment

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager

/**
 * Gets the tapped magazine's edition: a downloaded one opens at once, any other is downloaded
 * first and then opened. When it can't be had the user is told and the selection cleared.
 */
class HandleMagazineClickListener(private val fragment: NewsstandFragment, private val magazine: ReaderEdition) :
    IContentManager.IContentListener<ReaderEdition> {

    override fun deliverContent(content: ReaderEdition?) {
        val edition = content ?: magazine
        NewsstandManager.copyEditionInfo(edition, magazine)
        val activity = fragment.activity ?: return
        if (edition.isDownloaded) {
            fragment.clearSelectedEdition()
            fragment.manager?.loadEdition(activity, edition)
        } else {
            fragment.downloadEditions(edition) {
                fragment.clearSelectedEdition()
                fragment.manager?.loadEdition(activity, edition)
            }
        }
    }

    override fun failed(exception: ContentException?) {
        NewsstandManager.reportException(exception)
        fragment.showDownloadErrorSnackbar()
        fragment.clearSelectedEdition()
    }
}
