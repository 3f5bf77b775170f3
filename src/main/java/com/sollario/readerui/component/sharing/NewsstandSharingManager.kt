/*
 * Builds a share message for a reader page and passes it to the inherited share call, attaching a
 * thumbnail when one can be downloaded. shareContent works out the page number, title text and
 * share link, then asks getShareImageUri for an image endpoint chosen by content type.
 * shareWithImage downloads that image and shares with its local path, or shares without an image
 * when there is no URL or the download fails. Each of the three methods catches any Throwable and
 * reports it to NewsstandManager wrapped in a ContentException, so callers never see an exception.
 */
package com.sollario.readerui.component.sharing

import android.content.Context
import android.net.Uri

import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager.IContentListener
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import com.sollario.reader_sdk.component.`object`.content.SearchResult
import com.sollario.reader_sdk.component.sharing.PSSharingManager
import com.sollario.readerui.component.NewsstandManager
import com.spreedinc.providers.talrotia.ladailynews.R

open class NewsstandSharingManager(manager: IReaderManager) : PSSharingManager(manager) {

    fun shareContent(context: Context?, content: BaseContent?, title: String?, editionGuid: String?, subtitle: String?) {
        try {
            if (content != null) {
                // Only BaseReaderPage and SearchResult carry a page number; any other content type
                // links to page 1.
                val pageNum = when (content) {
                    is BaseReaderPage -> content.pageNum
                    is SearchResult -> content.pageNum
                    else -> 1
                }

                // context!! throws when context is null, which the outer catch reports, so nothing
                // is shared; example text is "Title, Subtitle - <page prefix> 12".
                val pageTitle = "$title, $subtitle - ${context!!.getString(R.string.ps_prefixes_library_page)} ${content.displayName}"
                val linkUrl = ReaderManagerInstance.getInstance().endpointManager.getShareLink(editionGuid, pageNum).toString()
                // The imageHeight dimension, in pixels, is turned into a string and passed as
                // preferredWidth.
                val imageUrl = getShareImageUri(content, context.resources.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_imageHeight).toString())
                // The content id names the downloaded image, with "image" used when the id is
                // null.
                val imageName = content.id ?: "image"

                shareWithImage(context, imageUrl, pageTitle, linkUrl, imageName)
            }
        } catch (e: Throwable) {
            val ex = ContentException(ContentException.Reason.EXCEPTION, "NewsstandSharingManager")
            ex.internalException = e
            NewsstandManager.reportException(ex)
        }
    }

    fun shareWithImage(
        cxt: Context?,
        imageUrl: Uri?,
        title: String,
        linkUrl: String?,
        id: String?
    ) {
        try {
            if (imageUrl != null) {
                // Shares once the image has been downloaded, or without it if the download fails
                val callback = object : IContentListener<String> {
                    override fun deliverContent(imagePath: String?) {
                        // Only a successful download passes the image path and id on to share.
                        share(cxt, title, "", linkUrl, imagePath, id)
                    }

                    override fun failed(ex: ContentException?) {
                        share(cxt, title, "", linkUrl, null, null)
                    }
                }
                // Both listener methods end in share, so the share happens whether the image
                // arrives or not.
                ReaderManagerInstance.getInstance().imageManager.downloadImage(cxt, imageUrl.toString(), callback)
            } else {
                // This branch only runs with a null imageUrl, so the share goes ahead with no
                // image.
                share(cxt, title, "", linkUrl, null, null)
            }
        } catch (e: Throwable) {
            val ex = ContentException(ContentException.Reason.EXCEPTION, "NewsstandSharingManager")
            ex.internalException = e
            NewsstandManager.reportException(ex)
        }
    }

    companion object {

        /**
         * JvmStatic exposes this to Java callers as a static method on the class.
         */
        @JvmStatic
        fun getShareImageUri(content: BaseContent?, preferredWidth: String?): Uri? {
            try {
                // Branches are tried in order; PopupPage prefers its own thumbnailUrl and falls
                // back to a page JPG endpoint keyed by pageId.
                when (content) {
                    is PopupPage -> {
                        return if (!content.thumbnailUrl.isNullOrEmpty()) {
                            Uri.parse(content.thumbnailUrl)
                        } else {
                            ReaderManagerInstance.getInstance().endpointManager.getPageJpgEndpoint(content.pageId, content.lastModified)
                        }
                    }
                    is BaseReaderPage -> {
                        return ReaderManagerInstance.getInstance().endpointManager.getImageByPnumEndpoint(content.editionGuid, content.displayName, preferredWidth, content.lastModified)
                    }
                    is SearchResult -> {
                        // A SearchResult passes its id where a BaseReaderPage passes editionGuid,
                        // and its page number as text instead of displayName.
                        return ReaderManagerInstance.getInstance().endpointManager.getImageByPnumEndpoint(content.id, "${content.pageNum}", preferredWidth, content.lastModified)
                    }
                }
            } catch (e: Throwable) {
                val ex = ContentException(ContentException.Reason.EXCEPTION, "NewsstandSharingManager")
                ex.internalException = e
                NewsstandManager.reportException(ex)
            }
            // Reached for unmatched types, null content or after an exception; a null URI makes
            // shareWithImage share without an image.
            return null
        }
    }

}
