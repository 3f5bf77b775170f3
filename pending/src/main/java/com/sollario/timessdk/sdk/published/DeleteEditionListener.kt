package com.sollario.timessdk.sdk.published

import android.content.Context
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.utilities.Listeners

/** Removes a template edition once it has been read back as stored (or as it is, when it can't be). */
class DeleteEditionListener(
    val manager: PublishedEditionsManager,
    val context: Context,
    val edition: TemplateEdition,
    val listener: Listeners.CompleteFailedListener
) : IContentManager.IContentListener<ReaderEdition> {

    override fun deliverContent(content: ReaderEdition?) {
        manager.removeEdition(content ?: edition, listener)
    }

    override fun failed(exception: ContentException?) {
        manager.removeEdition(edition, listener)
    }
}
