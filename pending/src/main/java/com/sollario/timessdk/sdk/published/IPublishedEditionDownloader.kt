package com.sollario.timessdk.sdk.published

import android.content.Context
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.downloads2.PSPathManager
import com.sollario.reader_sdk.component.downloads2.cache.PSCacheManager
import com.sollario.reader_sdk.component.parser.PSParserManager
import com.sollario.timessdk.data.model.PublishedEdition

/** Fetches one published edition to the device, telling the callback how it goes; it can be cancelled. */
interface IPublishedEditionDownloader {
    fun download(context: Context, edition: PublishedEdition, contentManager: IContentManager?, parserManager: PSParserManager?,
                 pathManager: PSPathManager?, cacheManager: PSCacheManager?, callback: PublishedEditionDownloadCallback)

    fun cancel()
}
