/*
 * Replaces the page sharing of the published template reader with a custom share. It builds a
 * title, a message, an optional thumbnail and a link from the page and its edition, and hands them
 * to the reader SDK's sharing manager. doSharePage takes this path only when the pager shows one
 * of the template page fragment types, the page is a TemplatePage and its template is allowed for
 * sharing. In every other case, and after any exception, it falls through to the base class share.
 * onDestroy also detaches this reader from the action manager.
 */
package com.sollario.psreadersdkcontainer.ui.fragment

import android.net.Uri

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.fragment.reader.PublishedTemplateReader
import com.sollario.timessdk.ui.fragment.reader.content.TemplateDpsPageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfCoverFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfPage
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfRearCoverFragment
import com.sollario.timessdk.util.ReaderShare
import com.sollario.timessdk.util.ReaderShareTemplate
import com.sollario.timessdk.util.SharedTypes
import com.spreedinc.providers.talrotia.ladailynews.R

class LivePublishedTemplateReader : PublishedTemplateReader() {
    override fun doSharePage(page: BaseReaderPage) {
        try{
            // When usable() is false the custom share is skipped and the base share runs at the
            // end.
            if(usable()) {
                // The fragment currently visible in the pager, not the page passed in, decides
                // whether this override applies.
                val fragment = mPagesAdapter.getExistingFragment(mViewPager.currentItem)
                if (fragment is TemplatePageFragment || fragment is TemplatePdfPage || fragment is TemplatePdfCoverFragment || fragment is TemplatePdfRearCoverFragment || fragment is TemplateDpsPageFragment) {
                    if(page is TemplatePage){

                        // With the flag off, only articles and the two PDF page templates are
                        // shared here. The contents and section names handled in the when below
                        // are reached only when the flag is on.
                        if(resources.getBoolean(R.bool.flags_reader_allowShareAllPageTypes)
                                || page.originalTemplateName == "templateArticle"
                                || page.originalTemplateName == "page_pdf"
                                || page.originalTemplateName == "replica_pdf_page") {

                            try {
                                // This assumes the page collection is a TemplateEdition; any other
                                // type throws ClassCastException, which the catch below reports
                                // before the base share runs. Without an SDK instance the flag is
                                // false.
                                val isLowResViewing = SdkManagerInstance.instance?.isLowResEdition((mPageCollection as TemplateEdition?)?.editionGuid) ?: false

                                val id = page.id
                                val configModel = SdkManagerInstance.instance?.configModel

                                val edition = contentDelegate?.findPublishedEdition(page.editionGuid)

                                val type: SharedTypes
                                val title: String
                                var message: String = ""
                                var thumbnailUri: Uri? = null
                                // Article and section-like templates share the first article on
                                // the page. Every other template, including the PDF pages, is
                                // shared as an edition page.
                                when(page.originalTemplateName){
                                    "templateArticle",
                                    "contents",
                                    "templateContents",
                                    "templateSection",
                                    -> {
                                        // Only templateArticle is shared as an article; contents,
                                        // templateContents and templateSection all map to
                                        // TemplateSection.
                                        type = if (page.originalTemplateName == "templateArticle") SharedTypes.TemplateArticle else SharedTypes.TemplateSection
                                        // get(0) throws on an empty article list; the exception is
                                        // reported and the base share takes over.
                                        val article = page.fullArticles?.get(0)
                                        // Every "<br />" is removed, so a headline such as
                                        // "Rain<br />returns" becomes "Rainreturns".
                                        title = article?.headline?.replace("<br />", "") ?: ""
                                        val thumbnailIdentifier = article?.headline
                                        val id2 = article?.editionGuid
                                        val thumbnailPath =
                                            SdkManagerInstance.instance?.resolveLocalUrl(
                                                article?.images?.get(0)?.image,
                                                article?.images?.get(0)?.imageSmall,
                                                isLowResViewing,
                                                contentDelegate?.currentEdition()?.editionGuid
                                            )

                                        // The headline serves as the thumbnail identifier here,
                                        // while the edition page branch uses the page id.
                                        thumbnailUri = getShareThumbnailUri(thumbnailIdentifier, id2, thumbnailPath)

                                        message = ReaderShareTemplate(
                                            requireContext(),
                                            configModel,
                                            ReaderShare(
                                                title,
                                                article?.shareLink,
                                                articleSource = article?.sectionName,
                                                articleID = article?.id,
                                                articleAuthor = article?.byline,
                                                articleTime = article?.dateCreated,
                                                pageNum = page.pageNum.toString(),
                                                editionName = edition?.name,
                                                publicationName = (mPageCollection as TemplateEdition?)?.name
                                            )
                                        ).buildMessage(
                                            type
                                        )
                                    }
                                    else -> {
                                        type = SharedTypes.EditionPage


                                        // The page id and the page's own edition guid identify the
                                        // thumbnail for an edition page.
                                        var thumbnailIdentifier = id
                                        var edId = page.editionGuid

                                        val shareTemplate = ReaderShareTemplate(
                                            requireContext(), configModel, ReaderShare(
                                                articleSource = contentDelegate?.currentSection()?.name,
                                                pageID = id,
                                                pageTime = page.date,
                                                pageNum = page.pageNum.toString(),
                                                editionName = edition?.name,
                                                publicationName = (mPageCollection as TemplateEdition?)?.name
                                            )
                                        )
                                        // The title is filled in from the configured title
                                        // template with this page's share data, unlike the article
                                        // branch, which uses the headline.
                                        title = shareTemplate.buildTitle(shareTemplate.titleTemplate)

                                        // Without this flag thumbnailUri stays null and the share
                                        // carries no image.
                                        if (resources.getBoolean(R.bool.flag_reader_attachImageToEditionShare)) {
                                            val thumbnailPath =
                                                SdkManagerInstance.instance?.resolveLocalUrl(
                                                        page.thumbnailUrl,
                                                        page.thumbnailUrl,
                                                        isLowResViewing,
                                                    contentDelegate?.currentEdition()?.editionGuid
                                                )
                                            thumbnailUri = getShareThumbnailUri(thumbnailIdentifier, edId, thumbnailPath)
                                        }
                                        message = shareTemplate.buildMessage(
                                            type
                                        )
                                    }
                                }

                                // The link comes from defaults_sharing_articleLink with its
                                // pageId, editionId and shortcode placeholders replaced. A missing
                                // shortcode becomes empty, while a null page id or edition guid
                                // throws, is reported, and the base share runs instead.
                                ReaderManagerInstance.getInstance().sharingManager.share(
                                    activity,
                                    title,
                                    message,
                                    getString(R.string.defaults_sharing_articleLink)
                                        .replace("{{{pageId}}}", id!!).replace("{{{editionId}}}", page.editionGuid!!)
                                        .replace("{{{shortcode}}}", contentDelegate?.shortcode() ?: ""),
                                    thumbnailUri,
                                    mRootView
                                )

                                // Returning here skips super.doSharePage, so a successful custom
                                // share does not also trigger the base share.
                                return
                            } catch (e: Exception) {
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
                            }
                        }
                    }
                }
            }
        }catch (e: Exception){
            // This catches failures in the checks outside the inner try, such as looking up the
            // current fragment, so the base share still runs.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        // This is reached whenever the custom share did not complete: a failed check, a disallowed
        // template or a reported exception.
        super.doSharePage(page)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The observer is removed after the base onDestroy has run, and any failure is
            // reported rather than thrown, so destruction completes.
            ReaderManagerInstance.getInstance().actionManager.removeObserver(this)
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, e
                )
            )
        }
    }
}
