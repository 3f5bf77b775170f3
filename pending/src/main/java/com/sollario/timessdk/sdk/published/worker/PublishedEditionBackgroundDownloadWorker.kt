package com.sollario.timessdk.sdk.published.worker

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.util.IPublishedEditionListener
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Background work after the list refresh: downloads the edition named in the input
 * ("editionguid") from the refreshed list. It succeeds once the edition is downloaded (or already is, or
 * the list no longer has it), and asks to be retried when the download fails.
 */
class PublishedEditionBackgroundDownloadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val manager = SdkManagerInstance.sdkManager?.publishedEditionsManager ?: return Result.failure()
        val editionGuid = inputData.getString("editionguid") ?: return Result.failure()
        val edition = manager.findEditionByGuid(editionGuid, manager.findModelForEdition(null, null)) ?: return Result.success()
        if (manager.getTemplateEdition(edition.guid) != null) return Result.success()
        val done = CountDownLatch(1)
        var downloaded = false
        val listener = object : IPublishedEditionListener {
            override fun onEditionDownloaded(editionClass: Class<*>?) {
                downloaded = true
                done.countDown()
            }

            override fun failed(exception: ContentException?) {
                done.countDown()
            }
        }
        Handler(Looper.getMainLooper()).post {
            if (!manager.downloadPublishedEdition(edition, listener, null, true)) done.countDown()
        }
        val finished = done.await(TIMEOUT_MINUTES, TimeUnit.MINUTES)
        Handler(Looper.getMainLooper()).post { manager.removeListeners(edition, listener, null) }
        return if (finished && downloaded) Result.success() else Result.retry()
    }

    companion object {
        const val TIMEOUT_MINUTES = 30L
    }
}
