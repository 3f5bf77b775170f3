package com.dorbeza.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.spreedinc.providers.talrotia.ladailynews.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import replacement.server.FileServer
import java.io.File
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class WidgetUpdateWorkerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = FileServer()

    @After
    fun stop() = server.stop()

    private fun worker(): WidgetUpdateWorker {
        val direct = Executor { it.run() }
        val progress = ProgressUpdater { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } }
        val foreground = ForegroundUpdater { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } }
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(),
            0, 0, direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(), progress, foreground)
        return WidgetUpdateWorker(context, params)
    }

    /** Places a widget; the update it asks for is queued on a WorkManager that runs nothing. */
    private fun placeWidget(): Int {
        if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().setExecutor {}.setTaskExecutor {}.build())
        return shadowOf(AppWidgetManager.getInstance(context)).createWidget(MediumAppWidget::class.java, R.layout.medium_app_widget)
    }

    private fun widgetView(id: Int) = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id)

    private fun goOnline() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** The bundled config points the feed at 127.0.0.1:8080; waits while another test holds it. */
    private fun serve(folder: File) {
        repeat(60) {
            try {
                server.start(folder, 8080)
                return
            } catch (busy: java.io.IOException) {
                Thread.sleep(500)
            }
        }
        server.start(folder, 8080)
    }

    @Test
    fun widgetShowsTheFrontsTwoHeadlines() {
        val folder = Files.createTempDirectory("feed").toFile()
        File(folder, "section_bar_config.json").writeText("""{"children":[{"id":"/homepage"}]}""")
        File(folder, "sections").mkdir()
        fun content(title: String, url: String) =
            """{"items":[{"headline":{"text":"$title"},"link":{"url":"$url"},"media":{"url":"http://127.0.0.1:8080/none.png"}}]}"""
        File(folder, "sections/homepage").writeText(
            """{"regions":{"main-content":{"items":[{"item_type":"chain","items":[{"items":[""" +
                content("Main headline", "https://news.example/a") + "," + content("Second headline", "https://news.example/b") +
                "]}]}]}}}")
        serve(folder)
        goOnline()
        val id = placeWidget()

        assertEquals(ListenableWorker.Result.success(), runBlocking { worker().doWork() })
        val view = widgetView(id)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.contentRootWidget).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.noInternetRootWidget).visibility)
        assertEquals("Main headline", view.findViewById<TextView>(R.id.textViewMainHeadline).text.toString())
        assertEquals("Second headline", view.findViewById<TextView>(R.id.textViewSecondaryHeadline).text.toString())
        // the picture could not be had: it is hidden
        assertEquals(View.GONE, view.findViewById<View>(R.id.imageViewMainStory).visibility)
    }

    @Test
    fun offlineWidgetShowsTheNoInternetViewAndRetries() {
        val id = placeWidget()
        assertEquals(ListenableWorker.Result.retry(), runBlocking { worker().doWork() })
        val view = widgetView(id)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.noInternetRootWidget).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.contentRootWidget).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.imageViewLoadingWidget).visibility)
    }
}

@RunWith(RobolectricTestRunner::class)
class MediumWidgetHelperTest {
    @Test
    fun feedGivesTheFirstContentOfEachBillboardOfChainsUpToTwoHeadlines() {
        fun billboard(title: String) = """{"items":[{"headline":{"text":"$title"},"link":{"url":"u/$title"}},{"headline":{"text":"later"}}]}"""
        val feed = """{"regions":{"main-content":{"items":[
            {"item_type":"ad","items":[{"items":[${billboard("ad")}]}]},
            {"item_type":"chain","items":[{"items":[${billboard(" ")},${billboard("One")}]},{"items":[${billboard("not first chain entry")}]}]},
            {"item_type":"chain","items":[{"items":[${billboard("Two")},${billboard("Three")}]}]}]}}}"""
        val articles = MediumWidgetHelper.parseArticles(feed)
        assertEquals(listOf("One", "Two"), articles.map { it.title })
        assertEquals("u/One?origin=widget&size=Medium&type=HomeScreen", articles[0].url)

        // malformed JSON keeps what was read before the error; no regions gives none
        assertEquals(emptyList<String>(), MediumWidgetHelper.parseArticles("""{"regions":{}}""").map { it.title })
        assertEquals(0, MediumWidgetHelper.parseArticles("not json").size)
    }
}
