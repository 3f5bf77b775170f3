/*
 * Checks the sections menu against the bundled section data inside a bare host activity. Host
 * supplies the container, hands out a SectionsMenuManager through its provider interface, and
 * records each onSectionClicked call as "id title". titles measures and lays out the
 * HierarchyMenuView at a fixed size so that its rows exist as children. It then reads their names
 * and skips any row without a name view.
 */
package com.selrator.mainmenu

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evrerel.view.menu.HeaderItem
import com.evrerel.view.menu.HierarchyMenuView
import com.selrator.SectionsActivity
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SectionsMenuFragmentTest {
    /** A sections menu host that records the sections picked. */
    class Host : AppCompatActivity(), SectionsActivity, SectionsMenuManagerProvider {
        val picked = ArrayList<String>()
        /**
         * Created on first request and then reused, so the fragment and any later resume see one
         * manager.
         */
        private val manager by lazy { SectionsMenuManager(this) }

        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so that the views inflated afterwards use it.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = R.id.article_container })
        }

        override fun onSectionClicked(id: String, title: String) { picked += "$id $title" }
        override fun getSectionsMenuManager() = manager
    }

    private fun titles(menu: HierarchyMenuView): List<String> {
        // Without a measure and layout pass, the menu has no child rows to read.
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        menu.layout(0, 0, 480, 2000)
        return (0 until menu.childCount).mapNotNull { menu.getChildAt(it).findViewById<TextView>(R.id.menu_item_name)?.text?.toString() }
    }

    @Test
    fun showsBundledSectionsOpensPickedOneAndListsItAsRecent() {
        val controller = Robolectric.buildActivity(Host::class.java).setup()
        val activity = controller.get()
        activity.supportFragmentManager.beginTransaction().add(R.id.article_container, SectionsMenuFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = activity.findViewById<HierarchyMenuView>(R.id.menu)
        assertEquals(listOf("Sections", "Top Stories", "California", "Sports", "Entertainment", "E-Newspaper", "Games", "Restaurant Guide"), titles(menu))

        val california = menu.menuAdapter.items.indexOfFirst { it.title == "California" }
        // onHeaderClick is called directly with the header item and its index. This expands
        // California's children right below it.
        menu.onHeaderClick(menu.menuAdapter.items[california], menu.menuAdapter.items[california] as HeaderItem, 0, california)
        assertEquals(listOf("California", "Politics", "Weather", "Sports"), titles(menu).subList(2, 6))

        // Sports opened and closed again: only its own rows go, the sections after it stay
        val sports = menu.menuAdapter.items.indexOfFirst { it.title == "Sports" }
        // Two clicks on the same header: the first expands Sports, the second collapses it.
        repeat(2) { menu.onHeaderClick(menu.menuAdapter.items[sports], menu.menuAdapter.items[sports] as HeaderItem, 0, sports) }
        assertEquals(listOf("Sports", "Entertainment", "E-Newspaper", "Games", "Restaurant Guide"), titles(menu).drop(titles(menu).indexOf("Sports")))

        menu.getChildAt(titles(menu).indexOf("Politics")).performClick()
        assertEquals(listOf("/california/politics Politics"), activity.picked)
        // The Recent group is checked only after a pause and a resume, when the menu is rebuilt
        // here.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Recent", "Politics", "Sections"), titles(menu).take(3))
    }
}
