/*
 * Expands one URL into per-page URLs, starts one download for each through the reader manager's
 * image manager, and counts the answers down. When the last answer arrives, it reports either the
 * collected files or a failure.
 */
package com.sollario.timessdk.ui.component.print

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * Fetches the high-resolution images of a page for printing. An image URL may hold several pages
 * (pagesInImage): then "{{{page}}}" in the URL is replaced by each page's number (1, 2, ...);
 * without the token the one image is fetched. The result maps each page's index to the stored
 * image file; images that could not be fetched are left out.
 */
object HighResImageDownloader {

    /** Gets the stored images by page index, or why none could be fetched. */
    interface DownloadCallback {
        fun onImagesDownloaded(images: Map<Int, String>)

        fun onDownloadFailed(error: ContentException?)
    }

    const val PAGE_TOKEN = "{{{page}}}"

    /** The URL of each page's image. */
    fun urlsFor(url: String, pagesInImage: Int): List<String> {
        if (!url.contains(PAGE_TOKEN)) return listOf(url)
        // A pagesInImage below 1 still gives one page. For example, "img/{{{page}}}.jpg" with 3
        // gives img/1.jpg, img/2.jpg and img/3.jpg at indices 0, 1 and 2.
        return (1..maxOf(1, pagesInImage)).map { url.replace(PAGE_TOKEN, it.toString()) }
    }

    @JvmStatic
    fun download(url: String?, pagesInImage: Int, callback: DownloadCallback) {
        val manager = ReaderManagerInstance.getInstance()
        // A missing URL or reader manager fails at once, before any download starts.
        if (url.isNullOrEmpty() || manager == null) {
            callback.onDownloadFailed(ContentException(ContentException.Reason.INVALID_URL, javaClass.simpleName))
            return
        }
        val urls = urlsFor(url, pagesInImage)
        // The TreeMap keeps the result ordered by page index, whatever order the answers arrive
        // in.
        val images = java.util.TreeMap<Int, String>()
        var pending = urls.size
        urls.forEachIndexed { index, imageUrl ->
            // The image manager answers on the main thread, so the count needs no lock.
            manager.imageManager.downloadImage(manager.applicationContext, imageUrl) { result, path, localUri, _ ->
                val file = path ?: localUri
                // A file path is preferred over the local URI; a failed or empty answer only
                // counts down.
                if (result && !file.isNullOrEmpty()) images[index] = file
                pending--
                if (pending == 0) {
                    // Failure is reported only when every download failed; a partial result is
                    // delivered with the missing indices absent.
                    if (images.isEmpty()) {
                        callback.onDownloadFailed(ContentException(ContentException.Reason.FILE_NOT_FOUND, javaClass.simpleName))
                    } else {
                        callback.onImagesDownloaded(images)
                    }
                }
            }
        }
    }
}
