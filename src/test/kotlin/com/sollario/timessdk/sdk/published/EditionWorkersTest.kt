package com.sollario.timessdk.sdk.published

import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.sollario.reader_sdk.ReaderManager
import com.sollario.timessdk.sdk.published.worker.PublishedEditionBackgroundDownloadWorker
import com.sollario.timessdk.sdk.published.worker.PublishedEditionListRefreshWorker
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class EditionWorkersTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = WorkManagerImpl.setDelegate(null)

    @Test
    fun editionWorkersAreChainedRefreshThenDownload() {
        // a WorkManager (in-memory queue) that queues at once and runs no work
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().setExecutor {}.build(),
            WorkManagerTaskExecutor(Executor { it.run() }), true))
        val readerManager = ReaderManager(app)
        PublishedEditionsManager(readerManager, PublishedEditionsDownloadManager(readerManager))
            .scheduleEditionWorkers(app, "ed1")

        val workManager = WorkManager.getInstance(app)
        val refresh = workManager.getWorkInfosByTag(PublishedEditionListRefreshWorker::class.java.name).get().single()
        val download = workManager.getWorkInfosByTag(PublishedEditionBackgroundDownloadWorker::class.java.name).get().single()
        // the download waits for the list refresh
        assertEquals(WorkInfo.State.ENQUEUED, refresh.state)
        assertEquals(WorkInfo.State.BLOCKED, download.state)
        val spec = (workManager as WorkManagerImpl).workDatabase.workSpecDao().getWorkSpec(refresh.id.toString())!!
        assertEquals("ed1", spec.input.getString("editionguid"))
        assertEquals(app.getString(R.string.applicationGuid), spec.input.getString("applicationGuid"))
    }
}
