/*
 * Every startup result is forwarded to next with the same flag, whether or not the SDK manager was
 * filled, so the chain continues even after a failed start.
 */
package com.selrator

import android.app.Application
import com.sollario.configlib.ConfigInstance
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.sdk.published.PublishedEditionsDownloadManager
import com.sollario.timessdk.sdk.published.PublishedEditionsManager

/**
 * Told when the reader engine the e-newspaper SDK started is up: the SDK manager gets the app,
 * the reader manager, a config instance and its published editions (whose background refresh and
 * download are scheduled on WorkManager), then [next] is told.
 */
class SdkStartupListener(
    private val sdkManager: SdkManager,
    private val app: Application,
    private val next: ReaderManager.StartupListener
) : ReaderManager.StartupListener {

    override fun onStartupComplete(ready: Boolean) {
        val readerManager = ReaderManagerInstance.getInstance()
        if (ready && readerManager != null) {
            // Only a ready start that has a reader manager instance fills the SDK manager. On each
            // such start, the app, the reader manager and a new config instance replace the
            // previous ones.
            sdkManager.application = app
            sdkManager.readerManager = readerManager
            sdkManager.configInstance = ConfigInstance(readerManager)
            // The editions manager is created once and then kept, so its workers are scheduled
            // only on the first successful start.
            if (sdkManager.publishedEditionsManager == null) {
                sdkManager.publishedEditionsManager =
                    PublishedEditionsManager(readerManager, PublishedEditionsDownloadManager(readerManager))
                        .also { it.scheduleEditionWorkers(app, null) }
            }
        }
        next.onStartupComplete(ready)
    }
}
