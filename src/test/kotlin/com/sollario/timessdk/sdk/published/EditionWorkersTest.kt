/*
 * Runs the app from its main activity to check that opening the e-newspaper tab queues the
 * published-edition list refresh and then the background download through WorkManager. The test
 * installs WorkManager with an in-memory queue, serves a one-edition list from a local file server
 * and fakes a validated network. It then taps the tab and polls until the download work finishes.
 * tearDown stops the server and clears the WorkManager delegate, so neither carries over into
 * other tests.
 */
package com.sollario.timessdk.sdk.published

import android.Manifest
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.dorbeza.activities.MainActivity
import com.main.paywall.database.DataHelper
import com.main.paywall.network.model.CommonUser
import com.selrator.NavigationPanelView
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.published.worker.PublishedEditionBackgroundDownloadWorker
import com.sollario.timessdk.sdk.published.worker.PublishedEditionListRefreshWorker
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import replacement.server.FileServer
import java.io.File
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class EditionWorkersTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Serves files from a folder on port 8080. It is started inside the test and stopped in
     * tearDown.
     */
    private val server = FileServer()

    @After
    fun tearDown() {
        server.stop()
        WorkManagerImpl.setDelegate(null)
    }

    @Test
    fun eNewspaperStartRunsTheEditionListRefreshThenTheBackgroundDownload() {
        // WorkManager as its start-up provider makes it (here with an in-memory queue), in the app's process
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().setDefaultProcessName(Application.getProcessName())
            .setExecutor(Executors.newSingleThreadExecutor()).build(), WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), true))
        // the application's published editions, on 127.0.0.1:8080 where the e-newspaper's URL settings point
        val folder = File(app.filesDir, "served/eedition/ladn-account/ladn-eedition").apply { mkdirs() }
        // The list the server returns: one section holding one edition, marked as the latest.
        File(folder, "editions.json").writeText("""[{"editions":[{"editionGuid":"e1","isLatest":true}]}]""")
        val end = System.currentTimeMillis() + 30_000
        // Retries the start every 500 ms for up to 30 seconds, because binding the port fails
        // while it is still in use.
        while (runCatching { server.start(File(app.filesDir, "served"), 8080) }.isFailure && System.currentTimeMillis() < end) Thread.sleep(500)

        // online (the workers wait for a connection)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // Both INTERNET and VALIDATED are added to the active network's capabilities, so a check
        // for a usable connection passes.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // a subscriber taps the e-newspaper tab, which starts the SDK
        app.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).edit().putBoolean("your_news_on_boarded", true).apply()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        DataHelper.setPaywallUser(CommonUser().apply { guid = "g1"; subscriptionProvider = "NavigaSub" }, "AUTH0_WEBVIEW")
        // Cleared so that no SDK manager left in this process by another test exists when the tab
        // is tapped.
        SdkManagerInstance.sdkManager = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val panel = main.findViewById<NavigationPanelView>(R.id.navigation_panel)
        panel.getChildAt(panel.indexOfTabId(6)!!).performClick()

        val workManager = WorkManager.getInstance(app)
        // WorkManager tags each request with its worker's class name, so this finds that worker's
        // request. singleOrNull gives null when there is none or more than one.
        fun work(worker: Class<*>) = workManager.getWorkInfosByTag(worker.name).get().singleOrNull()
        val until = System.currentTimeMillis() + 20_000
        // Polls for up to 20 seconds and idles the main looper on each pass, so tasks posted to
        // the main thread can run while the executors run the workers.
        while (work(PublishedEditionBackgroundDownloadWorker::class.java)?.state?.isFinished != true && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // the list refresh ran and loaded the application's list, then the background download ran
        val refresh = work(PublishedEditionListRefreshWorker::class.java)!!
        assertEquals(WorkInfo.State.SUCCEEDED, refresh.state)
        // A run attempt count of 1 means the download work ran once, with no retry.
        assertEquals(1, work(PublishedEditionBackgroundDownloadWorker::class.java)!!.runAttemptCount)
        // Reads the refresh's input data from WorkManager's own database, to check that it was
        // queued with the app's applicationGuid.
        val spec = (workManager as WorkManagerImpl).workDatabase.workSpecDao().getWorkSpec(refresh.id.toString())!!
        assertEquals(app.getString(R.string.applicationGuid), spec.input.getString("applicationGuid"))
    }
}
