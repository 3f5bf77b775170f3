/*
 * Drives the app's e-newspaper tab from end to end: the paywall gate, starting the SDK, the
 * Editions and Library tabs, the publication lists built from the SDK's config, and the replica
 * and template readers with their bar items, bookmarks and font sizing. openServedENewspaper
 * writes the app config, the SDK config, the latest editions, the publications and any extra files
 * into a folder served on port 8080. It then points the reader's content root there, signs in a
 * subscriber, clears any running SDK and taps the tab. Most steps wait through idleUntil or await,
 * which advance the main looper's clock in 50 ms steps while background loads finish.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.tab

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.widget.ImageView
import android.widget.TextView
import com.dorbeza.LatApp
import com.dorbeza.activities.MainActivity
import com.evrerel.android.commons.config.Constants
import com.google.android.material.tabs.TabLayout
import com.main.paywall.database.DataHelper
import com.main.paywall.network.model.CommonUser
import com.main.paywall.ui.BlockingActivity
import com.selrator.NavigationPanelView
import com.sollario.psreadersdkcontainer.ui.fragment.publication.FeedEditionPublication
import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioBookmarksFragment
import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioDownloadsFragment
import com.sollario.psreadersdkcontainer.ui.fragment.publication.ReplicaGroupPublicationFragment
import com.sollario.psreadersdkcontainer.ui.fragment.publication.ReplicaPublicationFragment
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.model.NoItemsModel
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.fragment.AbstractSimplifiedPublicationFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.ui.activity.PublishedEditionReaderActivity
import com.sollario.timessdk.ui.fragment.published.PublishedEditionLoadingScreen
import com.sollario.timessdk.ui.fragment.reader.TemplateReader
import com.spreedinc.providers.talrotia.ladailynews.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import selnevel.loading.skeleton.view.SkeletonImageView
import selnevel.loading.skeleton.view.SkeletonTextView
import org.robolectric.shadows.ShadowLog
import replacement.server.FileServer
import java.io.File
import android.content.Intent
import android.view.ViewGroup
import com.main.paywall.PaywallHelper
import com.sollario.reader_sdk.activity.reader.ReaderContainerActivity
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.timessdk.ui.activity.BookmarkedEditionReaderActivity
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplateWebViewFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.TemplatePageBrowserFragment
import com.sollario.timessdk.ui.widget.TemplateFontAdjusterView
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ENewspaperTabTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test may start this server; stop closes it after every test so port 8080 is free for
     * the next one.
     */
    private val server = FileServer()

    @After
    fun stop() = server.stop()

    /**
     * Sets the your_news_on_boarded preference and grants POST_NOTIFICATIONS before building and
     * setting up MainActivity; every test starts the main screen this way.
     */
    private fun mainScreen(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).edit()
            .putBoolean("your_news_on_boarded", true).apply()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Polls the fragment in the activity's content view for up to 10 seconds until it is a
     * SollaRioEditionFragment; the final cast throws if it never becomes one.
     */
    private fun eNewspaperTab(main: MainActivity): SollaRioEditionFragment {
        val end = System.currentTimeMillis() + 10_000
        while (main.supportFragmentManager.findFragmentById(main.contentView!!.id) !is SollaRioEditionFragment
            && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return main.supportFragmentManager.findFragmentById(main.contentView!!.id) as SollaRioEditionFragment
    }

    /**
     * The 10-second form of idleUntil, which fails the test with timed out instead of returning
     * false.
     */
    private fun idleUntil(done: () -> Boolean) = assertTrue("timed out", idleUntil(10_000, done))

    /**
     * A subscriber taps the e-newspaper tab of an app whose config names the e-newspaper's app code,
     * and the tab starts the SDK as the app does; the e-newspaper's config (by default a replica
     * archive, a kiosk group of two publications and a feed), its latest editions, the reader's
     * publications, a cover and the given files are served on 127.0.0.1:8080, where the e-newspaper
     * URL settings point (the reader's content root is set to the server).
     */
    private fun openServedENewspaper(
        feedEditions: String = """{"editionGuid":"f1","publishedGuid":"pf1","name":"Feed"}""",
        archives: String = """[{"name":"Daily","items":[{"title":"pub1","type":"replica"}]},
                {"name":"Magazines","archiveType":"kiosk","items":[{"title":"mag1"},{"title":"mag2"}]},
                {"name":"Extra","items":[{"title":"feed1","type":"feed"}]}]""",
        files: Map<String, String> = emptyMap()
    ): Pair<MainActivity, SollaRioEditionFragment> {
        val app = RuntimeEnvironment.getApplication() as LatApp
        // Starts from a copy of the start-data folder, resolved against the working directory; the
        // put calls below add files to it or overwrite them.
        val folder = File(app.filesDir, "served").also { File("start-data").copyRecursively(it) }
        // Writes the text at a path under the served folder, creating any missing parent folders
        // first.
        fun put(path: String, text: String) = File(folder, path).apply { parentFile!!.mkdirs() }.writeText(text)
        // Adding sollaRioShortCode ladn is what makes the SDK read its config from
        // eedition/codes/ladn/config.json.
        val appConfig = JSONObject(app.resources.openRawResource(R.raw.config).bufferedReader().readText()).put("sollaRioShortCode", "ladn")
        put("config.json", appConfig.toString())
        // The bundled SDK config, with its archives replaced by the list given.
        put("eedition/codes/ladn/config.json", JSONObject(app.resources.openRawResource(R.raw.ps_sdk_config).bufferedReader().readText())
            .put("archives", JSONArray(archives)).toString())
        put("eedition/latest-editions.json", """{"publications":[
            {"publicationId":"mag1","publicationName":"Sunday","latestEdition":{"editionGuid":"m1-3","date":"2024-05-12"}},
            {"publicationId":"mag2","publicationName":"Style","latestEdition":{"editionGuid":"m2-9","date":"2024-05-10"}}]}""")
        put("reader/publications.json", """[{"id":"pub1","name":"Daily News","editions":[{"editionGuid":"d3","date":"2024-05-13"},
            {"editionGuid":"d2","date":"2024-05-12"},{"editionGuid":"d1","date":"2024-05-11"}]}]""")
        // The feed1 archive's editions; when feedEditions is empty this is an editions list with
        // nothing in it.
        put("eedition/ladn-account/feed1/editions.json", """[{"editions":[$feedEditions]}]""")
        files.forEach { (path, text) -> put(path, text) }
        // Writes the given bytes as edition d2's cover, the only cover served;
        // editionCoversLoadFromTheirEditionsPath waits for it to show as a BitmapDrawable.
        File(folder, "reader/images/d2/first").apply { parentFile!!.mkdirs() }.writeBytes(Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT))
        val end = System.currentTimeMillis() + 30_000
        // Port 8080 may still be held by an earlier server, so start is retried every 500 ms for
        // up to 30 seconds.
        while (runCatching { server.start(folder, 8080) }.isFailure && System.currentTimeMillis() < end) Thread.sleep(500)
        // the app's downloaded config, as the config manager keeps it
        File(app.filesDir, "config_config.json").writeText(appConfig.toString())
        // The config is written to filesDir as the downloaded config and loaded, so the app config
        // in use carries the short code.
        app.configManager!!.loadConfig(app, Constants.ConfigType.CONFIG)
        // commit writes synchronously, so the content root is stored before the tab starts the
        // SDK.
        app.getSharedPreferences("ps_internal_prefs", Context.MODE_PRIVATE).edit()
            .putString("contentRoot", "http://127.0.0.1:8080/reader").commit()
        // Stores a paywall user with a guid and a subscription provider, which makes the reader a
        // subscriber for the tab.
        DataHelper.setPaywallUser(CommonUser().apply { guid = "g1"; subscriptionProvider = "NavigaSub" }, "AUTH0_WEBVIEW")
        // With the SDK cleared, the tab tap starts it anew with this test's settings.
        SdkManagerInstance.sdkManager = null
        val main = mainScreen()
        val panel = main.findViewById<NavigationPanelView>(R.id.navigation_panel)
        // Tab id 6 is the e-newspaper tab in every test here.
        panel.getChildAt(panel.indexOfTabId(6)!!).performClick()
        return main to eNewspaperTab(main)
    }

    /** The device on a connected Wi-Fi network. */
    private fun online() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Applied to the current active network, so anything reading its capabilities sees
        // internet over Wi-Fi.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** The list of the publication page of this type, once it shows editions; its adapter's editions. */
    private inline fun <reified T : AbstractSimplifiedPublicationFragment<*>> editionList(tab: SollaRioEditionFragment): Pair<RecyclerView, List<ReaderEdition>> {
        var list: RecyclerView? = null
        // Searches the children and grandchildren of editionsFragment for the first T, and waits
        // until its list has more than one item and at least one row laid out.
        idleUntil {
            list = tab.childFragmentManager.findFragmentByTag("editionsFragment")?.childFragmentManager?.fragments
                ?.flatMap { it.childFragmentManager.fragments }?.filterIsInstance<T>()?.firstOrNull()?.recyclerView
            (list?.adapter?.itemCount ?: 0) > 1 && list!!.childCount > 0
        }
        // The cast assumes the list's adapter is a BasicContentAdapter of ReaderEdition.
        @Suppress("UNCHECKED_CAST")
        return list!! to (list!!.adapter as BasicContentAdapter<ReaderEdition>).getItems()
    }

    @Test
    fun eNewspaperTabStartsTheSdkAndShowsEditionsAndLibrary() {
        val main = mainScreen()
        val panel = main.findViewById<NavigationPanelView>(R.id.navigation_panel)
        val eNewspaperTab = panel.getChildAt(panel.indexOfTabId(6)!!)
        // the paywall is on: without a subscription the tab asks for one
        eNewspaperTab.performClick()
        // Without a subscription the tab starts BlockingActivity; nextStartedActivity also takes
        // it off the shadow's queue.
        assertEquals(BlockingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // a subscriber's tap starts the SDK (not yet started in this app) and shows the tab
        DataHelper.setPaywallUser(CommonUser().apply { guid = "g1"; subscriptionProvider = "NavigaSub" }, "AUTH0_WEBVIEW")
        SdkManagerInstance.sdkManager = null
        eNewspaperTab.performClick()
        val tab = eNewspaperTab(main)
        // The reader manager reports itself initialised once the SDK has been started by the tap.
        assertTrue(SdkManagerInstance.sdkManager!!.readerManager!!.isInitialized)
        val tabs = tab.view!!.findViewById<TabLayout>(R.id.sollaRio_contentSelectorTabs)
        assertEquals(listOf("Editions", "Library"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The Editions tab is selected first, so editionsFragment holds an EditionTabArchive.
        assertTrue(tab.childFragmentManager.findFragmentByTag("editionsFragment") is EditionTabArchive)

        // the Library tab swaps in the bookmarks and downloads
        tabs.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val library = tab.childFragmentManager.findFragmentByTag("libraryFragment") as TabbedLibraryFragment
        // its own tabs: Bookmarks (shown first) and Downloads
        val libraryTabs = library.tabLayout!!
        assertEquals(listOf("Bookmarks", "Downloads"), (0 until libraryTabs.tabCount).map { libraryTabs.getTabAt(it)!!.text.toString() })
        assertTrue(library.childFragmentManager.findFragmentById(R.id.sollaRio_contentTarget) is SollaRioBookmarksFragment)
        libraryTabs.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(library.childFragmentManager.findFragmentById(R.id.sollaRio_contentTarget) is SollaRioDownloadsFragment)
    }

    @Test
    fun editionsTabListsThePublicationsOfTheSdksConfig() {
        // the e-newspaper's config has two archives: a publication and a group of two
        val (_, tab) = openServedENewspaper(archives = """[{"name":"Daily","items":[{"title":"pub1","label":"Daily","type":"replica"}]},
            {"name":"Magazines","archiveType":"kiosk","items":[{"title":"mag1","label":"Sunday"},{"title":"mag2"}]}]""")
        var editions: EditionTabArchive? = null
        // Waits until the archive fragment exists and shows two publication tabs, one per archive.
        idleUntil { editions = tab.childFragmentManager.findFragmentByTag("editionsFragment") as? EditionTabArchive; editions?.tabLayout?.tabCount == 2 }
        assertEquals(listOf("Daily", "Magazines"), editions!!.publicationModels!!.map { it.name })
        // a group's items without a label are named by their archive
        assertEquals(listOf("Sunday", "Magazines"), editions!!.publicationModels!![1].children!!.map { it.name })
        val pubTabs = editions!!.tabLayout!!
        assertEquals(listOf("Daily", "Magazines"), (0 until pubTabs.tabCount).map { pubTabs.getTabAt(it)!!.text.toString() })
    }

    /**
     * The fragment itself, followed by every fragment below it that the all(FragmentManager) walk
     * reaches.
     */
    private fun Fragment.all(): List<Fragment> = listOf(this) + all(childFragmentManager)

    @Test
    fun editionPickedInTheTabShowsItsLoadingScreenUntilTheEditionIsIn() {
        // the feed "pub1" lists the template edition ed1 of the engine's content, not yet downloaded
        online()
        val (main, tab) = openServedENewspaper(archives = """[{"name":"Daily","items":[{"title":"pub1","label":"Daily","type":"feed"}]}]""", files = mapOf(
            "eedition/ladn-account/pub1/editions.json" to """[{"editions":[{"editionGuid":"ed1","publishedGuid":"pe1","publicationGuid":"pub1",
                "publishDate":"2024-05-06","type":"template","isLatest":true,"isArchived":false}]}]""",
            "reader/publications.json" to """[{"id":"pub1","name":"Daily","editions":[{"editionGuid":"ed1","name":"Monday","date":"2024-05-06"}]}]""",
            "reader/editions/ed1.json" to """{"type":"template","editionGuid":"ed1","publicationId":"pub1","name":"Monday",
                "date":"2024-05-06","pages":[{"id":"p1","pageNum":1,"name":"Front","section":"News","headline":"Council votes"}]}"""))

        // the edition's row tapped opens the published-edition reader
        var feed: FeedEditionPublication? = null
        // Waits until a FeedEditionPublication anywhere under the tab lists at least one edition.
        idleUntil { feed = tab.all().filterIsInstance<FeedEditionPublication>().firstOrNull(); (feed?.adapter?.itemCount ?: 0) > 0 }
        tapRow(feed!!.view!!.findViewById(R.id.ps_widget_contentRecyclerView_recyclerView), 0)
        // peek leaves the intent queued, so nextStartedActivity on the next line can take it.
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PublishedEditionReaderActivity::class.java.name, intent.component!!.className)

        // the reader shows the loading screen while the edition downloads
        val controller = Robolectric.buildActivity(PublishedEditionReaderActivity::class.java, intent)
        val shown = ArrayList<View>()
        // Collects the view of each PublishedEditionLoadingScreen as it is created; false limits
        // the callbacks to this manager's own fragments, not nested ones.
        controller.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                if (f is PublishedEditionLoadingScreen) shown += v
            }
        }, false)
        val reader = controller.setup().get()

        // its cover, header, name, date and label are skeletons, off once the screen has its edition
        // (its date shows)
        assertEquals(1, shown.size)
        // Exactly one loading screen was shown. Its five skeleton views are fetched in order:
        // cover, header, name, date and label.
        val skeletons = listOf(R.id.published_loading_coverImage, R.id.published_loading_headerImage, R.id.published_loading_editionName,
            R.id.published_loading_editionDate, R.id.published_loading_downloadLabel).map { shown[0].findViewById<View>(it) }
        // The cover and header are SkeletonImageView, and the remaining three are not.
        assertEquals(listOf(true, true, false, false, false), skeletons.map { it is SkeletonImageView })
        assertTrue(skeletons.drop(2).all { it is SkeletonTextView })
        // Whichever view type holds it, no skeleton's animator is running.
        assertFalse(skeletons.any { ((it as? SkeletonImageView)?.skeleton ?: (it as SkeletonTextView).skeleton).animator.isStarted })
        // The date view shows the SDK's own formatting of the edition date.
        assertEquals(SdkManagerInstance.sdkManager!!.formatDateString("2024-05-06"), (skeletons[3] as SkeletonTextView).text.toString())

        // the edition in, the loading screen goes and the reader shows it
        idleUntil { (reader.mReaderFragment as? TemplateReader)?.mPageGroups != null }
        assertTrue(reader.supportFragmentManager.fragments.none { it is PublishedEditionLoadingScreen })
        assertEquals("p1", (reader.mReaderFragment as TemplateReader).mCurrentPage?.id)
    }

    @Test
    fun kioskGroupListsTheLatestEditionsOfItsPublications() {
        val (_, tab) = openServedENewspaper()
        // The group lists the latest edition of each of mag1 and mag2, with the publication names
        // taken from latest-editions.json.
        val (_, editions) = editionList<ReplicaGroupPublicationFragment>(tab)
        assertEquals(listOf("m1-3", "m2-9"), editions.map { it.editionGuid })
        assertEquals(listOf("Sunday", "Style"), editions.map { it.publicationName })
    }

    @Test
    fun replicaArchiveShowsItsNewestEditionFirst() {
        val (_, tab) = openServedENewspaper()
        val (list, editions) = editionList<ReplicaPublicationFragment>(tab)
        // The order matches publications.json, which lists d3, d2 and d1.
        assertEquals(listOf("d3", "d2", "d1"), editions.map { it.editionGuid })
        // the newest edition's row shows it (not a loading row)
        assertEquals("Mon 13 May 2024", list.getChildAt(0).findViewById<TextView>(R.id.timeStamp).text.toString())
    }

    @Test
    fun editionCoversLoadFromTheirEditionsPath() {
        val (_, tab) = openServedENewspaper()
        val (list, _) = editionList<ReplicaPublicationFragment>(tab)
        // Row 1 is d2, the only edition with a served cover file.
        val cover = list.getChildAt(1).findViewById<ImageView>(R.id.imageViewContainer)
        // The cover URL is the content root's images path for the guid, followed by first and
        // w=200; it is kept in the tag_imageUrl tag.
        assertEquals("http://127.0.0.1:8080/reader/images/d2/first?w=200", cover.getTag(R.id.tag_imageUrl))
        // Waits until the served cover has been decoded into a BitmapDrawable.
        idleUntil { cover.drawable is BitmapDrawable }
    }

    @Test
    fun feedWithNoEditionsShowsItsNoEditionsRow() {
        online() // none to list, not offline
        // An empty feedEditions leaves feed1 with no editions.
        val (_, tab) = openServedENewspaper(feedEditions = "")
        val editions = tab.childFragmentManager.findFragmentByTag("editionsFragment") as EditionTabArchive
        // Three pager pages, one for each default archive: Daily, Magazines and Extra.
        idleUntil { editions.viewPager?.adapter?.count == 3 }
        // Page 2 is the Extra archive, which holds the feed.
        editions.viewPager!!.currentItem = 2
        idleUntil { tab.all().filterIsInstance<FeedEditionPublication>().firstOrNull()?.adapter?.getItems()?.firstOrNull() != null }
        val feed = tab.all().filterIsInstance<FeedEditionPublication>().first()
        // An empty feed lists one NoItemsModel placeholder in place of editions.
        assertTrue(feed.adapter!!.getItems().single() is NoItemsModel)
        idleUntil { feed.recyclerView?.getChildAt(0)?.findViewById<TextView>(R.id.textView)?.text == "No editions yet" }
    }

    @Test
    fun leavingTheEditionListsReportsNoError() {
        val (main, tab) = openServedENewspaper()
        editionList<ReplicaPublicationFragment>(tab)
        val panel = main.findViewById<NavigationPanelView>(R.id.navigation_panel)
        // Switches to tab 1 after the replica list has appeared, so the e-newspaper fragment is
        // removed.
        panel.getChildAt(panel.indexOfTabId(1)!!).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Any one of the three states counts, since the fragment may be removing, detached or
        // already gone.
        assertTrue(tab.isRemoving || tab.isDetached || !tab.isAdded)
        // No NullPointerException was logged under PS_ReaderManager while the fragment went away.
        assertEquals(emptyList<Throwable>(), ShadowLog.getLogsForTag("PS_ReaderManager").mapNotNull { it.throwable as? NullPointerException })
    }

    /**
     * Advances the main looper's clock by 50 ms each step, so delayed posts also run, and sleeps
     * 10 ms so background threads can progress. It returns done's final value rather than failing.
     */
    private fun idleUntil(millis: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        return done()
    }

    /**
     * A 20-second wait that fails the test on time-out.
     */
    private fun await(done: () -> Boolean) = assertTrue("timed out", idleUntil(20_000, done))

    /**
     * Every fragment under the manager, depth first; it descends only into fragments that are
     * added.
     */
    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + if (it.isAdded) all(it.childFragmentManager) else emptyList() }

    /**
     * The view followed by all of its descendants, depth first.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * A subscriber on the eNewspaper tab, online, the SDK started by the tab with two publications:
     * "Daily" (replica editions r1 and a listed but missing one) from the engine's content root,
     * and (with feed) "Live", a feed of the template edition t1.
     */
    private fun tabWithEditions(feed: Boolean): MainActivity {
        online()
        // The archives JSON is closed either after Daily or after the Live feed entry. gone is
        // listed in publications.json but has no edition file served. t1's pages use
        // templates/page.html, whose fontsizename and fontsize placeholders the reader fills.
        return openServedENewspaper(archives = """[{"name":"Daily","items":[{"title":"daily","type":"replica"}]}""" +
            (if (feed) """,{"name":"Live","items":[{"title":"live","type":"feed"}]}]""" else "]"), files = mapOf(
            "reader/publications.json" to """[{"id":"daily","name":"Daily","editions":[
                {"editionGuid":"r1","name":"Monday","date":"2024-05-06"},{"editionGuid":"gone","name":"Sunday","date":"2024-05-05"}]}]""",
            "reader/editions/r1.json" to """{"editionGuid":"r1","publicationId":"daily","name":"Monday","date":"2024-05-06",
                "pages":[{"id":"rp1","pageNum":1,"text":"Front page"},{"id":"rp2","pageNum":2,"text":"Page two"}]}""",
            "reader/editions/t1.json" to """{"type":"template","editionGuid":"t1","publicationId":"live","name":"Tuesday","date":"2024-05-07","pages":[
                {"id":"p1","pageNum":1,"name":"Front","section":"News","headline":"Council votes on the budget","url":"templates/page.html"},
                {"id":"p2","pageNum":2,"name":"Match","section":"Sport","headline":"Home team wins","url":"templates/page.html"}]}""",
            "reader/templates/page.html" to "<html><body><h1 class=\"{{fontsizename}}\" style=\"font-size:{{fontsize}}em\">Page</h1></body></html>",
            "eedition/ladn-account/live/editions.json" to """[{"name":"Live","editions":[
                {"editionGuid":"t1","publishedGuid":"t1","name":"Tuesday","publishDate":"2024-05-07","type":"template","publicationGuid":"live"}]}]""")).first
    }

    /** Lays the list out on a phone screen and taps its row for the adapter position. */
    private fun tapRow(list: RecyclerView, position: Int) {
        // Exact 1080 by 1920 specs give the list a real size, so rows are created. A row is then
        // found by its tag_metaPosition tag and clicked; first throws if that position is not on
        // screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.getTag(R.id.tag_metaPosition) == position }.performClick()
    }

    /** Taps the edition at the position in the list; the screen it starts (null when it is refused with a message). */
    private fun tapEdition(main: MainActivity, list: () -> RecyclerView?, position: Int): Intent? {
        // Waits until the adapter has more than position items.
        await { list()?.adapter?.itemCount ?: 0 > position }
        tapRow(list()!!, position)
        // Waits up to 3 seconds for an activity start or a toast. Either way it returns whatever
        // activity was started, which is null when only a toast appeared.
        idleUntil(3_000) { shadowOf(main).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null }
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Returns a lookup rather than the list, so each call finds the current
     * ReplicaPublicationFragment even after fragments are recreated.
     */
    private fun replicaList(main: MainActivity) = { all(main.supportFragmentManager).filterIsInstance<ReplicaPublicationFragment>().firstOrNull()?.recyclerView }

    /** The template edition t1 picked in the Live feed, open in its reader with its pages in. */
    private fun templateReader(main: MainActivity): PublishedEditionReaderActivity {
        // The archive from the tab in the content view; with the feed present, its pager has two
        // pages, Daily and Live.
        val editions = (main.supportFragmentManager.findFragmentById(main.contentView!!.id) as SollaRioEditionFragment)
            .childFragmentManager.findFragmentByTag("editionsFragment") as EditionTabArchive
        await { editions.viewPager?.adapter?.count == 2 }
        // Page 1 is the Live feed.
        editions.viewPager!!.currentItem = 1
        val feed = { all(main.supportFragmentManager).filterIsInstance<FeedEditionPublication>().firstOrNull() }
        await { feed()?.adapter?.getItems()?.firstOrNull() is PublishedEdition }
        var intent: Intent? = null
        // The tap is repeated until it starts an activity, because an earlier tap may start
        // nothing.
        await { intent = tapEdition(main, { feed()?.recyclerView }, 0); intent != null }
        val reader = Robolectric.buildActivity(PublishedEditionReaderActivity::class.java, intent).setup().get()
        // Pages are in once mPageGroups is set; only then is the reader returned.
        await { (reader.mReaderFragment as? TemplateReader)?.mPageGroups != null }
        return reader
    }

    /** The bar item (header or footer) whose action has the name, or opens the custom view. */
    private fun barItem(reader: PublishedEditionReaderActivity, container: Int, name: String) = views(reader.findViewById(container)).first {
        val action = (it.getTag(R.id.tag_itemConfig) as? IConfigItem)?.getCurrentConfigItemState()?.action
        action != null && (action.name == name || action.args["CUSTOM_VIEW"] == name)
    }

    @Test
    fun subscriberReadsAReplicaAndATemplateEdition() {
        val main = tabWithEditions(feed = true)
        // Row 0 is r1, and the intent its tap starts is run as a ReaderContainerActivity.
        val replica = Robolectric.buildActivity(ReaderContainerActivity::class.java, tapEdition(main, replicaList(main), 0)).setup().get()
        await { replica.mReaderFragment?.hasContent() == true }
        // r1 has two pages, so the pages adapter counts 2.
        assertEquals(2, replica.mReaderFragment!!.mPagesAdapter.count)

        val reader = templateReader(main)
        val pages = reader.mReaderFragment as TemplateReader
        assertEquals(2, pages.mPagesAdapter.count)
        // the page in view shows its content in the template web view
        val page = pages.mPagesAdapter.getExistingFragment(pages.mCurrentPageIndex) as TemplatePageFragment
        await { (page.mWebViewFragment as? TemplateWebViewFragment)?.isAdded == true }
        val web = shadowOf(page.mWebViewFragment!!.webView)
        // The filled template is loaded through loadDataWithBaseURL, so the check reads that data
        // for the page's heading.
        await { web.lastLoadDataWithBaseURL?.data?.contains(">Page</h1>") == true }
    }

    @Test
    fun pagesItemShowsThePageBrowserAndATapGoesToThatPage() {
        val reader = templateReader(tabWithEditions(feed = true))
        // PageBrowser is the footer action that opens the page browser.
        barItem(reader, R.id.ps_footer_container, "PageBrowser").performClick()
        await { reader.supportFragmentManager.findFragmentById(R.id.pageBrowser_container) is TemplatePageBrowserFragment }
        val browser = reader.supportFragmentManager.findFragmentById(R.id.pageBrowser_container) as TemplatePageBrowserFragment
        assertEquals(listOf("p1", "p2"), browser.mPages!!.map { it.id })
        // a tap on the second thumbnail
        val carousel = browser.mImageCarouselView!!
        // Waits for both thumbnails, then taps the one at adapter position 1.
        await { carousel.adapter?.itemCount == 2 }
        tapRow(carousel, 1)
        // the reader goes to that page and the browser closes
        await { (reader.mReaderFragment as TemplateReader).mCurrentPage?.id == "p2" && reader.supportFragmentManager.findFragmentById(R.id.pageBrowser_container) == null }
        // The page change logged no IllegalArgumentException under PS_ReaderManager.
        assertEquals(emptyList<Throwable>(), ShadowLog.getLogsForTag("PS_ReaderManager").mapNotNull { it.throwable as? IllegalArgumentException })
        // then Back leaves the reader
        reader.onBackPressed()
        assertTrue(reader.isFinishing)
    }

    @Test
    fun textSizeItemShowsTheFontAdjusterWhichResizesThePageInViewAndThePageBeside() {
        val reader = templateReader(tabWithEditions(feed = true))
        val pages = reader.mReaderFragment as TemplateReader
        val page = { pages.mPagesAdapter.getExistingFragment(pages.mCurrentPageIndex) as TemplatePageFragment }
        await { (page().mWebViewFragment as? TemplateWebViewFragment)?.isAdded == true }
        val web = { shadowOf(page().mWebViewFragment!!.webView).lastLoadDataWithBaseURL?.data }
        // At first the template's placeholders are filled with medium and 1.0.
        await { web()?.contains("class=\"medium\" style=\"font-size:1.0em") == true }
        // textsize matches the item by action name or by its CUSTOM_VIEW argument.
        barItem(reader, R.id.ps_footer_container, "textsize").performClick()
        val adjuster = reader.mFontAdjuster as TemplateFontAdjusterView
        assertTrue(adjuster.isShown)
        // moved to the large size, as a user drags it
        adjuster.mSeekBar!!.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        // The bar starts at 1 (medium, 1.0em); one DPAD_RIGHT press moves it to 2, which the page
        // then shows as large at 1.5em.
        assertEquals(2, adjuster.mSeekBar!!.progress)
        await { web()?.contains("class=\"large\" style=\"font-size:1.5em") == true }
        // Back hides it and leaves the reader open
        reader.onBackPressed()
        assertFalse(adjuster.isShown)
        assertFalse(reader.isFinishing)
        // the page beside, swiped to, is at that size too
        pages.mViewPager.currentItem = 1
        // The swipe is done by setting the pager's current item to 1; the wait lasts until p2's
        // web view fragment is added.
        await { pages.mCurrentPage?.id == "p2" && (page().mWebViewFragment as? TemplateWebViewFragment)?.isAdded == true }
        await { web()?.contains("class=\"large\" style=\"font-size:1.5em") == true }
    }

    @Test
    fun bookmarkedPageShowsInTheLibraryAndOpensInTheBookmarkedPageReader() {
        val main = tabWithEditions(feed = true)
        val reader = templateReader(main)
        // the header bar shows once the edition is in; its Bookmark item saves the page in view
        val bookmark = barItem(reader, R.id.ps_header_container, "addBookmark")
        assertTrue(bookmark.isShown)
        bookmark.performClick()
        // After the click the bookmarks hold exactly p1.
        await { ReaderManagerInstance.getInstance().bookmarkManager.bookmarks().map { it.id } == listOf("p1") }
        // and the page beside, swiped to
        val pages = reader.mReaderFragment as TemplateReader
        pages.mViewPager.currentItem = 1
        await { pages.mCurrentPage?.id == "p2" }
        barItem(reader, R.id.ps_header_container, "addBookmark").performClick()
        // Compared as a set, since the order of the two bookmarks is not checked here.
        await { ReaderManagerInstance.getInstance().bookmarkManager.bookmarks().map { it.id }.toSet() == setOf("p1", "p2") }
        // Library > Bookmarks lists them, newest first, and opens the older one at its page in the bookmarked-page reader
        val tab = main.supportFragmentManager.findFragmentById(main.contentView!!.id) as SollaRioEditionFragment
        tab.view!!.findViewById<TabLayout>(R.id.sollaRio_contentSelectorTabs).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val library = tab.childFragmentManager.findFragmentByTag("libraryFragment") as TabbedLibraryFragment
        // Selects the Bookmarks tab explicitly, even though it is the one shown first.
        library.tabLayout!!.getTabAt(0)!!.select()
        val list = { library.childFragmentManager.findFragmentById(R.id.sollaRio_contentTarget) as? SollaRioBookmarksFragment }
        // The list is newest first, so position 1 is the older bookmark, p1.
        val intent = tapEdition(main, { list()?.view?.findViewById(R.id.sollaRio_contentRecycler) }, 1)!!
        val bookmarked = Robolectric.buildActivity(BookmarkedEditionReaderActivity::class.java, intent).setup().get()
        // The bookmarked-page reader opens at p1.
        await { bookmarked.bookmarkReader?.currentPage?.id == "p1" }
        // a link in the page opens in the browser
        val web = { all(bookmarked.supportFragmentManager).filterIsInstance<TemplateWebViewFragment>().firstOrNull { it.webView != null } }
        await { web() != null }
        // overrideUrl returns true when it handles the link itself, here by starting a view
        // intent.
        assertTrue(web()!!.overrideUrl(web()!!.webView, Uri.parse("http://127.0.0.1:8080/story")))
        val browser = shadowOf(bookmarked).nextStartedActivity
        // The started intent is ACTION_VIEW carrying the tapped link.
        assertEquals(Intent.ACTION_VIEW to "http://127.0.0.1:8080/story", browser.action to browser.dataString)
    }

    @Test
    fun signedOutReaderIsRefusedAnEditionAndAMissingEditionIsReported() {
        val main = tabWithEditions(feed = false)
        // a listed edition the server doesn't have: the reader says it could not be opened
        val missing = Robolectric.buildActivity(ReaderContainerActivity::class.java, tapEdition(main, replicaList(main), 1)).setup().get()
        await { ShadowAlertDialog.getLatestAlertDialog() != null }
        // The reader shows an alert with the error_load_reader text and has no content.
        assertEquals(app.getString(R.string.error_load_reader), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertTrue(missing.mReaderFragment?.hasContent() != true)

        // signed out, the engine's access check refuses the edition
        PaywallHelper.getInstance().cleanUsers()
        // cleanUsers signs the user out, so the tap starts nothing and shows only the
        // ps_reader_noAccess toast.
        assertNull(tapEdition(main, replicaList(main), 0))
        assertEquals(app.getString(R.string.ps_reader_noAccess), ShadowToast.getTextOfLatestToast())
    }
}
