package com.sollario.psreadersdkcontainer.ui.fragment.tab

import android.Manifest
import android.content.Context
import android.os.Looper
import com.dorbeza.activities.MainActivity
import com.google.android.material.tabs.TabLayout
import com.main.paywall.database.DataHelper
import com.main.paywall.network.model.CommonUser
import com.main.paywall.ui.BlockingActivity
import com.selrator.NavigationPanelView
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.parser.ConfigParser
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.sdk.published.PublishedEditionsDownloadManager
import com.sollario.timessdk.sdk.published.PublishedEditionsManager
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ENewspaperTabTest {

    private fun mainScreen(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).edit()
            .putBoolean("your_news_on_boarded", true).apply()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun eNewspaperTab(main: MainActivity): SollaRioEditionFragment {
        val end = System.currentTimeMillis() + 10_000
        while (main.supportFragmentManager.findFragmentById(main.contentView!!.id) !is SollaRioEditionFragment
            && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return main.supportFragmentManager.findFragmentById(main.contentView!!.id) as SollaRioEditionFragment
    }

    @Test
    fun eNewspaperTabStartsTheSdkAndShowsEditionsAndLibrary() {
        val main = mainScreen()
        val panel = main.findViewById<NavigationPanelView>(R.id.navigation_panel)
        val eNewspaperTab = panel.getChildAt(panel.indexOfTabId(6)!!)
        // the paywall is on: without a subscription the tab asks for one
        eNewspaperTab.performClick()
        assertEquals(BlockingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // a subscriber's tap starts the SDK (not yet started in this app) and shows the tab
        DataHelper.setPaywallUser(CommonUser().apply { guid = "g1"; subscriptionProvider = "NavigaSub" }, "AUTH0_WEBVIEW")
        SdkManagerInstance.sdkManager = null
        eNewspaperTab.performClick()
        val tab = eNewspaperTab(main)
        assertTrue(SdkManagerInstance.sdkManager!!.readerManager!!.isInitialized)
        val tabs = tab.view!!.findViewById<TabLayout>(R.id.sollaRio_contentSelectorTabs)
        assertEquals(listOf("Editions", "Library"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertTrue(tab.childFragmentManager.findFragmentByTag("editionsFragment") is EditionTabArchive)

        // the Library tab swaps in the bookmarks and downloads
        tabs.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(tab.childFragmentManager.findFragmentByTag("libraryFragment") is TabbedLibraryFragment)
    }

    @Test
    fun editionsTabListsThePublicationsOfTheSdksConfig() {
        val main = mainScreen()
        DataHelper.setPaywallUser(CommonUser().apply { guid = "g1"; subscriptionProvider = "NavigaSub" }, "AUTH0_WEBVIEW")
        // the SDK already runs with a downloaded config of two archives: a publication and a group of two
        val readerManager = ReaderManager(main.application)
        ReaderManagerInstance.init(readerManager, null, null)
        SdkManagerInstance.sdkManager = SdkManager().apply {
            this.readerManager = readerManager
            publishedEditionsManager = PublishedEditionsManager(readerManager, PublishedEditionsDownloadManager(readerManager))
            configModel = readerManager.parserManager.parse(ConfigParser(ConfigInstance(readerManager)), """{"archives":[
                {"name":"Daily","items":[{"title":"pub1","label":"Daily","type":"replica"}]},
                {"name":"Magazines","archiveType":"kiosk","items":[{"title":"mag1","label":"Sunday"},{"title":"mag2"}]}]}""", null) as ConfigModel
        }
        main.showTab(6)
        val tab = eNewspaperTab(main)
        shadowOf(Looper.getMainLooper()).idle()
        val editions = tab.childFragmentManager.findFragmentByTag("editionsFragment") as EditionTabArchive
        assertEquals(listOf("Daily", "Magazines"), editions.publicationModels!!.map { it.name })
        // a group's items without a label are named by their archive
        assertEquals(listOf("Sunday", "Magazines"), editions.publicationModels!![1].children!!.map { it.name })
        val pubTabs = editions.tabLayout!!
        assertEquals(listOf("Daily", "Magazines"), (0 until pubTabs.tabCount).map { pubTabs.getTabAt(it)!!.text.toString() })
    }
}
