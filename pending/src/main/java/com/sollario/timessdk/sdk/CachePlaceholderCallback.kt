package com.sollario.timessdk.sdk

import android.graphics.drawable.Drawable
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * Hears whether the config's placeholder image was cached; when it could not be, the image
 * manager stops using that URL as the placeholder.
 */
class CachePlaceholderCallback(val sdkManager: SdkManager, val placeholderUrl: String) : IContentManager.IContentListener<Drawable> {

    override fun deliverContent(content: Drawable?) {
        if (content == null) failed(ContentException(ContentException.Reason.MISSING_CACHE, javaClass.simpleName))
    }

    override fun failed(exception: ContentException?) {
        ReaderManager.reportError(exception)
        sdkManager.readerManager?.imageManager?.setPlaceholderUrl(null)
    }
}
