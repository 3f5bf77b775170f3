package com.evrerel.flagship.features.sections

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorbeza.LatApp
import com.dorbeza.activities.MainActivity
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import replacement.server.FileServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TopNewsTabTest {
    private val server = FileServer()

    @After fun stop() = server.stop()

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun idleUntil(check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return check()
    }

    @Test
    fun mainScreenOpensOnTheServedFrontsOfTheSectionsBar() {
        val port = server.start(File("start-data"), 0)
        val app = RuntimeEnvironment.getApplication() as LatApp
        app.configManager!!.appConfig.sections!!.sectionUrl = "http://127.0.0.1:$port/sections"

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fronts = main.supportFragmentManager.findFragmentById(R.id.content) as SectionFrontsFragment
        val pager = fronts.pager
        assertEquals(listOf("Top Stories", "California", "Sports", "Entertainment"),
            (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })
        assertTrue(idleUntil { "City council approves new transit plan" in texts(pager) })

        pager.currentItem = 1
        assertTrue(idleUntil { "State budget passes" in texts(pager) })
        assertEquals("California", pager.sectionTitle)
        assertEquals("Top Stories/California", pager.hierarchy)

        // the other tabs in any order, Top News again after them and on itself: the fronts come back
        val panel = main.navigationPanel!!
        for (id in listOf(1, 0, 5, 7, 0, 0)) {
            panel.getChildAt(panel.tabs.indexOfFirst { it.id == id }).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val again = main.supportFragmentManager.findFragmentById(R.id.content) as SectionFrontsFragment
        assertTrue(idleUntil { "City council approves new transit plan" in texts(again.pager) })
        val tabs = main.appBar!!.tabLayout!!
        assertEquals(listOf("Top Stories", "California", "Sports", "Entertainment"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }
}
