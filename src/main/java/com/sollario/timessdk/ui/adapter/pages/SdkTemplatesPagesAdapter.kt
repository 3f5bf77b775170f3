/*
 * Picks each page's fragment from the page's original template name, the edition type and the
 * position, and wires template pages to a render callback. When such a page reports that it has
 * loaded, the callback reads the page's template and sets the font size. It then has the fragment
 * render the template for the current edition and shows the resulting HTML. In both places the
 * content delegate's edition is preferred over the reader manager's.
 */
package com.sollario.timessdk.ui.adapter.pages

import androidx.fragment.app.FragmentManager
import com.sollario.psreadersdkcontainer.ui.fragment.publication.TemplateListener
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.reader.PagesAdapter
import com.sollario.reader_sdk.component.listener.PageCallback
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.SimpleContent
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.fragment.page.PageFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.fragment.reader.content.TemplateAdvertImage
import com.sollario.timessdk.ui.fragment.reader.content.TemplateDpsPageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfCoverFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfPage
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfRearCoverFragment
import com.sollario.timessdk.util.IContentDelegate
import java.nio.charset.StandardCharsets

/**
 * The template reader's pages: each page group gets the fragment for its kind of page, with the
 * reader's content delegate. Replica (PDF and image) pages show as PDF pages, the first and last of
 * a replica edition as its covers and double pages as spreads; adverts with an advert image as
 * advert pages; all others as template pages, whose articles are filled into the page's template
 * (at the reader's text size) once they are loaded.
 */
open class SdkTemplatesPagesAdapter(fm: FragmentManager, val contentDelegate: IContentDelegate?) : PagesAdapter(fm) {

    /**
     * The cases are checked in this order: a missing or non-template page, a replica spread (a
     * dual group holding both pages), the front cover, the rear cover, any other replica page, an
     * advert image, and finally the template page. Since the spread comes first, a full dual
     * replica group is a spread even at the first or last position.
     */
    override fun createPageFragment(group: PageGroup, position: Int): PageFragment {
        val page = group.page as? TemplatePage
        val edition = edition()
        val fragment: PageFragment = when {
            page == null -> TemplatePageFragment()
            group.isDualPage && group.hasBoth() && isReplicaPage(page) -> TemplateDpsPageFragment().also { it.contentDelegate = contentDelegate }
            // Covers apply only to REPLICA_PDF editions; replica pages of other edition types fall
            // through to TemplatePdfPage.
            isReplicaPage(page) && edition?.editionType == ReaderEdition.EditionType.REPLICA_PDF && position == 0 ->
                TemplatePdfCoverFragment().also { it.contentDelegate = contentDelegate }
            // position > 0 stops a one-page edition from being both covers, so with count 1 its
            // only page is the front cover. With count 10, position 9 is the rear cover.
            isReplicaPage(page) && edition?.editionType == ReaderEdition.EditionType.REPLICA_PDF && position == count - 1 && position > 0 ->
                TemplatePdfRearCoverFragment().also { it.contentDelegate = contentDelegate }
            isReplicaPage(page) -> TemplatePdfPage().also { it.contentDelegate = contentDelegate }
            // Advert pages get no content delegate, unlike the replica fragments.
            isAdvertImage(page) -> TemplateAdvertImage()
            else -> TemplatePageFragment()
        }
        // Both the null-page branch and the fallback branch produce TemplatePageFragment, so both
        // are wired here with the delegate and the render callback.
        if (fragment is TemplatePageFragment) {
            fragment.contentDelegate = contentDelegate
            fragment.mPageCallback = TemplateRenderCallback(fragment, contentDelegate)
        }
        return fragment
    }

    /**
     * The delegate's edition is used when it is a ReaderEdition. Otherwise, or with no delegate,
     * the reader manager's current edition is used, and the result is null when there is neither.
     */
    private fun edition(): ReaderEdition? =
        contentDelegate?.getCurrentEdition() as? ReaderEdition ?: ReaderManagerInstance.getInstance()?.currentEdition

    /** Pages that are a picture of the printed page. */
    private fun isReplicaPage(page: TemplatePage): Boolean =
        page.getOriginalTemplateName() in REPLICA_TEMPLATES

    /**
     * The template name alone is not enough: an advert page with no advert entries is shown as a
     * template page.
     */
    private fun isAdvertImage(page: TemplatePage): Boolean =
        page.getOriginalTemplateName() in ADVERT_TEMPLATES && !page.adverts.isNullOrEmpty()

    /**
     * Fills a template page's loaded articles into its template (the page's content) and shows the
     * result in the page's web view.
     */
    class TemplateRenderCallback(private val fragment: TemplatePageFragment, private val delegate: IContentDelegate?) : PageCallback {

        override fun onPageLoaded(content: IContent?) {
            try {
                val page = fragment.templatePage ?: return
                // The template is read and the font size fixed only on the first load; later loads
                // reuse the stored HTML and only render again.
                if (fragment.html == null) {
                    // With no SDK manager the fragment keeps its current size.
                    fragment.fontSize = SdkManagerInstance.sdkManager?.textSize ?: fragment.fontSize
                    val template = (page.getPageContent() as? SimpleContent<*>)?.getContent()
                    // Raw bytes are decoded as UTF-8 and other content goes through toString. With
                    // no template the method returns, and nothing is rendered.
                    fragment.html = when (template) {
                        is ByteArray -> String(template, StandardCharsets.UTF_8)
                        null -> return
                        else -> template.toString()
                    }
                }
                // The edition must be a TemplateEdition: a delegate edition of another kind falls
                // back to the reader manager's, and null is passed when neither fits.
                val edition = delegate?.getCurrentEdition() as? TemplateEdition
                    ?: ReaderManagerInstance.getInstance()?.currentEdition as? TemplateEdition
                fragment.renderDelayed(object : TemplateListener {
                    override fun templateGenerated(page: TemplatePage?, html: String?) {
                        // The result reaches the web view only when both the page and the HTML are
                        // non-null.
                        if (page != null && html != null) fragment.showWebViewContent(page, html)
                    }
                }, edition)
            } catch (t: Throwable) {
                // Any failure while preparing or rendering is reported to the reader manager
                // instead of reaching the caller.
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
            }
        }

        override fun onPageLoadFailed(exception: ContentException?) {
            ReaderManager.reportError(exception)
        }
    }

    companion object {
        /**
         * These sets are matched exactly against a page's original template name and decide the
         * replica and advert branches in createPageFragment.
         */
        val REPLICA_TEMPLATES = setOf("replica_pdf_page", "pdf", "jpeg", "page_pdf", "advert_pdf")
        val ADVERT_TEMPLATES = setOf("advert")
    }
}
