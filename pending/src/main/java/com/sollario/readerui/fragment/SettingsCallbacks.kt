package com.sollario.readerui.fragment

import com.sollario.psreadersdk.activity.search.DispatchRunnable
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.readerui.component.NewsstandManager

/** Removes every bookmark it is given, then the downloaded editions are deleted. */
internal fun deleteBookmarksCallback(fragment: SettingsFragment) =
    object : IContentManager.IContentListener<List<BaseReaderPage>> {
        override fun deliverContent(content: List<BaseReaderPage>?) {
            val bookmarks = ReaderManagerInstance.getInstance().bookmarkManager
            content?.forEach { bookmarks.removeBookmark(it, null, false, null) }
            fragment.deleteDownloadedEditions()
        }

        override fun failed(exception: ContentException?) {
            NewsstandManager.reportException(exception)
            fragment.deleteDownloadedEditions()
        }
    }

/** Ends the clearing of the cache: the progress dialog closes. */
internal fun clearCacheCallback(fragment: SettingsFragment) =
    object : IContentManager.IContentListener<Boolean> {
        override fun deliverContent(content: Boolean?) {
            fragment.progressDialog?.dismiss()
        }

        override fun failed(exception: ContentException?) {
            NewsstandManager.reportException(exception)
            fragment.progressDialog?.dismiss()
        }
    }

/**
 * Deletes the downloaded editions it is given one by one, counting them on a progress dialog that
 * closes when the last is gone.
 */
internal fun deleteDownloadedEditionsListener(fragment: SettingsFragment) =
    object : IContentManager.IContentListener<List<PageCollection>> {
        override fun deliverContent(content: List<PageCollection>?) {
            val editions = content.orEmpty()
            if (editions.isEmpty()) {
                fragment.progressDialog?.dismiss()
                return
            }
            DispatchRunnable(27, fragment, editions).run()
            var left = editions.size
            editions.forEach { edition ->
                ReaderManagerInstance.getInstance().editionManager.remove(edition) { _, _ ->
                    left -= 1
                    fragment.progressDialog?.progress = editions.size - left
                    if (left == 0) fragment.progressDialog?.dismiss()
                }
            }
        }

        override fun failed(exception: ContentException?) {
            NewsstandManager.reportException(exception)
            fragment.progressDialog?.dismiss()
        }
    }
