package com.sollario.timessdk.ui.fragment.reader.content

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage

/**
 * Loads of a template front cover: once the content is there the cover takes its size and padding
 * from the delegate, then the caller's listener gets the result.
 */
class LoadCoverContentInternalListener(
    private val listener: IContentManager.IContentListener<PageGroup>?,
    private val group: PageGroup?,
    private val fragment: TemplatePdfCoverFragment
) : IContentManager.IContentListener<PageGroup> {

    override fun deliverContent(content: PageGroup?) {
        val page = (content ?: group)?.page
        if (page is TemplatePage) {
            fragment.hasPageChanged(page)
            fragment.updatePadding()
        }
        listener?.deliverContent(content)
    }

    override fun failed(exception: ContentException?) {
        listener?.failed(exception)
    }
}
