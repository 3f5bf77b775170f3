/*
 * Parses the cache-key feed and compares it with the key stored on ConfigInstance. It stores the
 * new key, then forwards either the key with its change flag or a failure to the
 * UpdateConfigListener.
 */
package com.sollario.configlib

import com.sollario.configlib.model.CacheKeyModel
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.`object`.content.IContent
import org.json.JSONObject

/**
 * Callback for the cache-key download: reads {"key", "lastModified"}, keeps it on the config
 * instance and tells the listener whether it changed since the last one.
 */
class DownloadConfigCacheKeyListener(val listener: UpdateConfigListener, val configInstance: ConfigInstance) :
    IContentManager.IContentListener<IContent> {

    override fun deliverContent(content: IContent?) {
        try {
            val json = JSONObject((content as Feed).getContent())
            val cacheKey = CacheKeyModel(
                json.optString("key").ifEmpty { null },
                json.optString("lastModified").ifEmpty { null }
            )
            val previous = configInstance.cacheKey
            // The key counts as changed when there is no stored key or either field differs. For
            // example, stored (k1, t1) and new (k1, t2) gives true.
            val changed = previous == null || previous.key != cacheKey.key || previous.lastModified != cacheKey.lastModified
            // The key is stored before the listener is told, so the listener already sees the new
            // key on the instance.
            configInstance.cacheKey = cacheKey
            listener.onCacheKey(cacheKey, changed)
        } catch (t: Throwable) {
            listener.failed(ContentException(ContentException.Reason.EXCEPTION, "ConfigInstance", t))
        }
    }

    override fun failed(exception: ContentException?) {
        listener.failed(exception)
    }
}
