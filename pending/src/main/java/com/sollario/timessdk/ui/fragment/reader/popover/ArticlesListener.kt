package com.sollario.timessdk.ui.fragment.reader.popover

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent

/** Gets the article whose media a media popover shows and hands it to the popover. */
class ArticlesListener(private val fragment: FragmentArticleMedia) : IContentManager.IContentListListener {

    override fun deliverContent(content: List<BaseContent>?) {
        fragment.showArticles(content?.filterIsInstance<IContent>()?.toMutableList())
    }

    override fun failed(exception: ContentException?) {
        fragment.postProgressBarUpdate()
        ReaderManager.reportError(exception)
    }
}
