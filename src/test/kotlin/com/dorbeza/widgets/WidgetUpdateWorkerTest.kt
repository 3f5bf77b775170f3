/*
 * Checks the medium home-screen widget end to end, and its feed parser. The first test builds what
 * a device would have: a local file server for the feed, an online network, the app's process name
 * and start-up provider so that WorkManager initializes itself, and a placed widget. It then waits
 * for the unique update work to succeed and reads the widget's views. The second test runs the
 * worker directly while offline. Both rely on freshProcess clearing the static singletons of
 * WorkManager and the start-up library around each test, so they never point at an earlier test's
 * application.
 */
package com.dorbeza.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.startup.AppInitializer
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.dorbeza.activities.MainActivity
import com.spreedinc.providers.talrotia.ladailynews.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.xmlpull.v1.XmlPullParser
import replacement.server.FileServer
import java.io.File
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class WidgetUpdateWorkerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * There is one server per test instance; stop releases the port so a later serve can bind it
     * again.
     */
    private val server = FileServer()

    @After
    fun stop() = server.stop()

    /** Each test is a fresh process: no WorkManager or start-up initializer of an earlier test's app is left. */
    @Before
    @After
    fun freshProcess() {
        // Any installed delegate is cleared first. The two private static fields are then nulled
        // by reflection, so the next getInstance or initializer builds anew against this test's
        // application.
        WorkManagerImpl.setDelegate(null)
        for ((type, name) in listOf(WorkManagerImpl::class.java to "sDefaultInstance", AppInitializer::class.java to "sInstance")) {
            type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    private fun worker(): WidgetUpdateWorker {
        // Runs each task on the calling thread, so the worker's executors add no threads and
        // doWork's effects are visible as soon as it returns.
        val direct = Executor { it.run() }
        // Progress and foreground updates get an already completed future, so the worker never
        // waits on them.
        val progress = ProgressUpdater { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } }
        val foreground = ForegroundUpdater { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } }
        // The parameters use a fresh id, no input data or tags, and zero for both counts.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(),
            0, 0, direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(), progress, foreground)
        return WidgetUpdateWorker(context, params)
    }

    /**
     * Places a widget as a home screen does: the app's receiver of widget updates that the manifest
     * offers with a widget info, placed with the info's initial layout.
     */
    private fun placeWidget(): Int {
        // The receiver is found by the widget update action within this package; single() fails
        // the test if the manifest offers none or more than one.
        val receiver = context.packageManager.queryBroadcastReceivers(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setPackage(context.packageName), PackageManager.GET_META_DATA).single().activityInfo
        // The receiver's meta-data points at the widget info XML resource.
        val info = context.resources.getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
        // Skips the document start and any whitespace until the root element is reached.
        while (info.next() != XmlPullParser.START_TAG) continue
        assertEquals("appwidget-provider", info.name)
        // This yields 0 if the attribute is absent.
        val layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0)
        // The shadow manager instantiates the provider class and inflates the layout, then returns
        // the new widget's id.
        @Suppress("UNCHECKED_CAST")
        return shadowOf(AppWidgetManager.getInstance(context)).createWidget(Class.forName(receiver.name) as Class<AppWidgetProvider>, layout)
    }

    /**
     * Returns the views last sent to that widget id, which is how the tests read what the worker
     * drew.
     */
    private fun widgetView(id: Int) = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id)

    private fun goOnline() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Gives the current active network the internet capability. The offline test does not call
        // this method.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** The bundled config points the feed at 127.0.0.1:8080; waits while another test holds it. */
    private fun serve(folder: File) {
        // Makes up to 60 tries half a second apart, about 30 seconds in all. A final start
        // follows, and its IOException fails the test.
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
    fun placedWidgetIsFilledWithTheFrontsHeadlinesByItsWorkerAndATapOpensTheApp() {
        val folder = Files.createTempDirectory("feed").toFile()
        // The section bar lists a single section, whose feed is served from sections/homepage.
        File(folder, "section_bar_config.json").writeText("""{"children":[{"id":"/homepage"}]}""")
        File(folder, "sections").mkdir()
        fun content(title: String, url: String) =
            """{"items":[{"headline":{"text":"$title"},"link":{"url":"$url"}}]}"""
        // One chain, with one entry holding two billboards, yields exactly the two headlines the
        // widget shows. Neither item has an image.
        File(folder, "sections/homepage").writeText(
            """{"regions":{"main-content":{"items":[{"item_type":"chain","items":[{"items":[""" +
                content("Main headline", "https://news.example/a") + "," + content("Second headline", "https://news.example/b") +
                "]}]}]}}}")
        serve(folder)
        goOnline()
        // as on a device, the app's process is named after its package (Robolectric leaves the name
        // unset, which WorkManager takes for a secondary process, where it runs nothing)
        context.applicationInfo.processName = context.packageName
        // the process starts the manifest's start-up provider (WorkManager's initializer), as on a device
        val startup = context.packageManager.resolveContentProvider("${context.packageName}.androidx-startup", 0)!!
        // Acquiring a client creates the provider. The client is closed at once, because only that
        // creation is needed.
        context.contentResolver.acquireContentProviderClient(startup.authority)!!.close()
        // WorkManager is initialized before the widget is placed, and from then on the test
        // expects unique work named WORK_NAME.
        val id = placeWidget()

        // the update worker runs on WorkManager's threads
        val work = WorkManager.getInstance(context)
        // The work runs off the test thread, so the test polls for at most 30 seconds.
        val deadline = System.currentTimeMillis() + 30_000
        fun infos() = work.getWorkInfosForUniqueWork(WidgetUpdateWorker.WORK_NAME).get()
        // An empty list means the work is not yet enqueued. Each pass also drains the main looper,
        // so callbacks posted to it are delivered.
        while ((infos().isEmpty() || infos().any { !it.state.isFinished }) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // There must be exactly one work entry and it must have succeeded; after a timeout the
        // state is unfinished and this check fails.
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), infos().map { it.state })
        val view = widgetView(id)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.contentRootWidget).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.noInternetRootWidget).visibility)
        assertEquals("Main headline", view.findViewById<TextView>(R.id.textViewMainHeadline).text.toString())
        assertEquals("Second headline", view.findViewById<TextView>(R.id.textViewSecondaryHeadline).text.toString())
        // the lead story has no picture: its image is hidden
        assertEquals(View.GONE, view.findViewById<View>(R.id.imageViewMainStory).visibility)

        // a tap on the widget opens the app's main screen
        view.findViewById<View>(R.id.contentRootWidget).performClick()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The started intent is resolved through the package manager, so the check holds however
        // the intent names its target.
        assertEquals(MainActivity::class.java.name, context.packageManager.resolveActivity(opened, 0)!!.activityInfo.name)
    }

    @Test
    fun offlineWidgetShowsTheNoInternetViewAndRetries() {
        // a widget bound by its host; its update worker runs here
        val id = 1
        // Only the id is bound to the provider; the views read below are the ones the worker
        // sends.
        shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(id, ComponentName(context, MediumAppWidget::class.java))
        // doWork is a suspend function, hence runBlocking. With the direct executors from
        // worker(), it completes on this thread.
        assertEquals(ListenableWorker.Result.retry(), runBlocking { worker().doWork() })
        val view = widgetView(id)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.noInternetRootWidget).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.contentRootWidget).visibility)
        // The loading spinner is hidden as well, so the offline state shows only the no-internet
        // view.
        assertEquals(View.GONE, view.findViewById<View>(R.id.imageViewLoadingWidget).visibility)
    }
}

@RunWith(RobolectricTestRunner::class)
class MediumWidgetHelperTest {
    @Test
    fun feedGivesTheFirstContentOfEachBillboardOfChainsUpToTwoHeadlines() {
        // Each billboard has a titled first content and an untitled later one, which the parser
        // must ignore.
        fun billboard(title: String) = """{"items":[{"headline":{"text":"$title"},"link":{"url":"u/$title"}},{"headline":{"text":"later"}}]}"""
        val feed = """{"regions":{"main-content":{"items":[
            {"item_type":"ad","items":[{"items":[${billboard("ad")}]}]},
            {"item_type":"chain","items":[{"items":[${billboard(" ")},${billboard("One")}]},{"items":[${billboard("not first chain entry")}]}]},
            {"item_type":"chain","items":[{"items":[${billboard("Two")},${billboard("Three")}]}]}]}}}"""
        // The ad block is skipped. In the first chain only its first entry counts: the blank title
        // is passed over and "One" is taken. The second chain gives "Two", and the two-headline
        // limit stops the parser before "Three".
        val articles = MediumWidgetHelper.parseArticles(feed)
        assertEquals(listOf("One", "Two"), articles.map { it.title })
        // The article link gets the widget's origin, size and type appended as a query string.
        assertEquals("u/One?origin=widget&size=Medium&type=HomeScreen", articles[0].url)

        // malformed JSON keeps what was read before the error; no regions gives none
        assertEquals(emptyList<String>(), MediumWidgetHelper.parseArticles("""{"regions":{}}""").map { it.title })
        // Input that is not JSON gives an empty list rather than an exception.
        assertEquals(0, MediumWidgetHelper.parseArticles("not json").size)
    }
}
