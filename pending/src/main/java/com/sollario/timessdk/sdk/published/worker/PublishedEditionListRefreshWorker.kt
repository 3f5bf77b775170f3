package com.sollario.timessdk.sdk.published.worker

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.PublishedEditionsListener
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Background work: refreshes the published editions list of the application named in the input
 * ("accountGuid", "applicationGuid"), so the background download after it finds the edition.
 * It fails when the e-newspaper is not running or the list can't be had.
 */
class PublishedEditionListRefreshWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val manager = SdkManagerInstance.sdkManager?.publishedEditionsManager ?: return Result.failure()
        val accountGuid = inputData.getString("accountGuid")
        val applicationGuid = inputData.getString("applicationGuid")
        val done = CountDownLatch(1)
        var loaded = false
        Handler(Looper.getMainLooper()).post {
            val requested = manager.downloadPublishedEditions(accountGuid, applicationGuid, object : PublishedEditionsListener {
                override fun loaded(model: PublishedEditionsModel?) {
                    loaded = model != null
                    done.countDown()
                }

                override fun failed(exception: ContentException?) {
                    done.countDown()
                }
            })
            if (!requested) done.countDown()
        }
        if (!done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) return Result.retry()
        return if (loaded) Result.success() else Result.retry()
    }

    companion object {
        const val TIMEOUT_SECONDS = 120L
    }
}
