package com.sollario.timessdk.ui.fragment.reader

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection

// The steps of a template reader's loading chain (sections, then pullouts, then the contents) and
// its page-browser container's listener.

/** The end of the loading chain: the edition's contents are complete, so its opening is tracked and it is shown. */
fun onCollectionObtainedListener(reader: TemplateReader, collection: TemplateEdition): IContentManager.IContentListListener {
    return object : IContentManager.IContentListListener {
        override fun deliverContent(content: List<BaseContent>?) {
            if (!reader.usable()) return
            reader.alreadyTrackedOpening = false
            reader.trackEditionOpened()
            reader.onContentsObtained(collection)
        }

        override fun failed(exception: ContentException?) {
            reader.readerLoadFailure(exception ?: ContentException(ContentException.Reason.INVALID_EDITION, "TemplateReader"))
        }
    }
}

/**
 * The edition's sections read from the database: they are kept on the edition (section pages stand
 * for their sections), then the pullouts are loaded and the chain goes on with listener.
 */
fun obtainSectionsListener(edition: TemplateEdition?, reader: TemplateReader, listener: IContentManager.IContentListListener?): IContentManager.IContentListListener {
    return object : IContentManager.IContentListListener {
        override fun deliverContent(content: List<BaseContent>?) {
            try {
                val sections = ArrayList<TemplateSection>()
                content?.forEach { item ->
                    if (item is TemplatePage && sections.none { it.name == item.section }) {
                        sections.add(TemplateSection().apply {
                            id = item.getPageId()
                            name = item.section
                            colour = item.sectionColour
                        })
                    }
                }
                edition?.templateSections = sections
                reader.loadPullouts(edition, listener)
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplateReader", t))
            }
        }

        override fun failed(exception: ContentException?) {
            listener?.failed(exception)
        }
    }
}

/** The edition's pullouts read from the database: they are kept on the edition and handed on. */
fun obtainPulloutsListener(edition: TemplateEdition?, listener: IContentManager.IContentListListener?): IContentManager.IContentListListener {
    return object : IContentManager.IContentListListener {
        override fun deliverContent(content: List<BaseContent>?) {
            edition?.templatePullouts = ArrayList(content?.filterIsInstance<TemplatePullout>() ?: emptyList())
            listener?.deliverContent(content ?: emptyList())
        }

        override fun failed(exception: ContentException?) {
            listener?.failed(exception)
        }
    }
}

/** What the page-browser container reports back: a chosen page, which the reader then shows. */
fun createPageBrowserContainerListener(reader: TemplateReader): (IBrowsable?) -> Unit {
    return { page ->
        val index = page?.id?.let { reader.mPageGroups?.getIndexForId(it) } ?: -1
        if (index > -1) reader.goToIndex(index)
    }
}
