package com.sollario.timessdk.sdk.published

import android.content.Context
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.parser.PSParserManager
import com.sollario.timessdk.data.model.PublishedEdition

/** Reads a downloaded published edition back from the reader engine as a template edition. */
class PublishedEditionLoader {

    fun loadEdition(context: Context, edition: PublishedEdition, callback: PublishedEditionLoadCallback,
                    contentManager: IContentManager?, parserManager: PSParserManager?) {
        if (contentManager == null || parserManager == null) {
            callback.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName))
            return
        }
        contentManager.getEdition(edition.editionGuid, "template", callback)
    }
}
