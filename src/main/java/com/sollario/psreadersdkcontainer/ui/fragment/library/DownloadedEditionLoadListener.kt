/*
 * Only failure is handled: a non-null exception goes to the reader's error reporting.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.library

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * Told how opening a downloaded template edition in the published-edition reader went (the
 * downloads list's tap): an edition that could not be opened is reported.
 */
class DownloadedEditionLoadListener : ReaderLoadListener {
    override fun onFailed(exception: ContentException?) {
        // A null exception is dropped, so a failure that comes without one is not reported.
        if (exception != null) {
            ReaderManager.reportError(exception)
        }
    }
}
