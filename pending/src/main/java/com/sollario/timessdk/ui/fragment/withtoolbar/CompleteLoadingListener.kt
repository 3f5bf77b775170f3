package com.sollario.timessdk.ui.fragment.withtoolbar

import android.content.Intent
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * Told when a downloaded edition has been opened in the reader: the loading screen goes and the
 * bars come back; when it could not be opened the failure is shown.
 */
class CompleteLoadingListener(private val fragment: PublishedEditionsWithToolbarFragment) : ReaderLoadListener {

    override fun onLoaded(data: Intent?) {
        fragment.hideLoadingScreen()
        fragment.resetFooterProgressBar()
        fragment.showNavBar()
        fragment.showFooterNavBar()
    }

    override fun onFailed(exception: ContentException?) {
        fragment.hideLoadingScreen()
        ReaderManager.reportError(exception)
        fragment.showErrorMessage(null, exception?.message)
    }
}
