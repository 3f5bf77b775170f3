package com.sollario.readerui

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.fragment.NewsstandFragment
import com.sollario.readerui.fragment.TodaysPaperFragment
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NewsstandTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        val root = File(app.filesDir, "reader/groups").apply { mkdirs() }.parentFile!!
        fun ed(guid: String, pub: String, name: String, date: String) =
            """{"editionGUID":"$guid","publicationGUID":"$pub","editionName":"$name","publicationName":"Daily","editionReleaseDateTime":"${date}T05:00:00","lastModified":1715000000}"""
        File(root, "groups/ladn.json").writeText("""{"main":${ed("ed2", "pub1", "Tuesday", "2024-05-07")},
            "backIssues":[${ed("ed2", "pub1", "Tuesday", "2024-05-07")},${ed("ed1", "pub1", "Monday", "2024-05-06")}],
            "liftouts":[${ed("mag1", "pub2", "Weekend", "2024-05-04")}]}""")
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }

    @Test
    fun todaysPaperListsTheGroupsEditions() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val paper = TodaysPaperFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, paper).commitNow()
        await { (paper.contentFragment as? NewsstandFragment)?.recyclerView?.adapter?.itemCount ?: 0 >= 2 }
        val newsstand = paper.contentFragment as NewsstandFragment
        val list = newsstand.recyclerView as RecyclerView
        @Suppress("UNCHECKED_CAST")
        val items = (list.adapter as com.sollario.readerui.component.adapter.BasicContentAdapter<ReaderEdition>).items
        assertEquals(listOf("ed2", "ed1"), items.map { it.editionGuid })
        assertEquals("2024-05-07", items[0].date)
        assertTrue(ReaderManagerInstance.getInstance().isInitialized)
    }

    @Test
    fun settingsScreenListsItsRowsAndStoresTheCellularChoice() {
        val intent = android.content.Intent(app, com.sollario.readerui.activity.PSContainerActivity::class.java)
            .putExtra("fragmentToContain", "downloadOptions").putExtra("activityTitle", "Downloads")
        val activity = Robolectric.buildActivity(com.sollario.readerui.activity.PSContainerActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.ps_settings_recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Downloads", activity.supportActionBar?.title)
        val cellular = list.getChildAt(0)
        assertEquals(app.getString(R.string.ps_settings_allowCellular),
            cellular.findViewById<android.widget.TextView>(R.id.ps_settings_title).text.toString())
    }

    @Test
    fun groupAndSupplementFeedsParseByTheirRules() {
        com.sollario.reader_sdk.ReaderManagerInstance.init(com.sollario.reader_sdk.ReaderManager(app), null, null)
        val group = com.sollario.readerui.component.parser.PubGroupParser().parse("""{"main":{"editionGUID":"ed2",
            "editionName":"Tuesday","editionReleaseDateTime":"2024-05-07T05:00:00","lastModified":1700000000},
            "liftouts":[{"editionGUID":"mag1","editionName":"Weekend"}, 7]}""", 0)!!
        assertEquals("2024-05-07", group.leadEdition!!.date)
        assertEquals(1700000000000L, group.leadEdition!!.lastModified)
        // no back issues key: no list; a liftout without a date keeps its name as the date
        assertEquals(null, group.editions)
        assertEquals(listOf("Weekend"), group.pubGroupEditions!!.map { it.date })
        assertEquals(null, com.sollario.readerui.component.parser.PubGroupParser().parse("[1]", 0))

        val supplements = com.sollario.readerui.component.parser.SupplementGroupParser().parse("""[{"pubs":[
            {"pubGuid":"PUB-A","latestEdGuid":"s1","latestEdDate":"2024-05-07T05:00:00","lastmodified":"2024-05-07T06:30:00.25Z"}]},
            {"pubs":[{"pubGuid":"ignored"}]}]""", 0)!!
        val supplement = supplements.supplements!!.single()
        assertEquals("pub-a", supplement.publicationId)
        assertEquals("2024-05-07", supplement.date)
        assertTrue(supplement.lastModified > 0)
    }
}
