/*
 * Adapts a PublishedEditionsListener to an EditionsResultListener. Both outcomes go through
 * deliver: a failure gives the listener null.
 */
package com.sollario.timessdk.ui.activity

import android.app.Activity
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.PublishedEditionsListener

/**
 * Hands a downloaded published-editions list to the editions browser's listener, on the UI
 * thread of the activity; a failed download gives the listener null.
 */
class EditionsForBrowserListener(val listener: EditionsResultListener?, val activity: Activity?) : PublishedEditionsListener {

    override fun loaded(model: PublishedEditionsModel?) {
        // A null model and a model whose editions are null both give the listener null.
        deliver(model?.editions)
    }

    override fun failed(exception: ContentException?) {
        deliver(null)
    }

    private fun deliver(editions: List<com.sollario.timessdk.data.model.PublishedEdition>?) {
        val target = activity
        // With no activity, the listener is called on whatever thread called loaded or failed.
        if (target == null) listener?.result(editions) else target.runOnUiThread { listener?.result(editions) }
    }
}
