package com.sollario.readerui.component

import android.content.Intent
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.content.ContentException

/** Follows the opening of an edition in the reader: runs the callback once it is open, reports failures. */
class LoadEditionListener(private val callback: (() -> Unit)?) : ReaderLoadListener {
    override fun onLoaded(data: Intent?) {
        callback?.invoke()
    }

    override fun onFailed(exception: ContentException?) {
        NewsstandManager.reportException(exception)
    }
}
