package com.sollario.timessdk.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.sollario.configlib.model.ItemGroup
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.timessdk.ui.fragment.reader.menu.SettingsMenuFragment

/** The pages of the settings menu (one per item group of the config), each a settings menu list. */
class SettingsPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /** Hears the settings lists: when one is built and when an item opens a view of its own. */
    interface MenuRecyclerListener {
        fun onMenuItemSelected(item: IConfigItem, customView: View, parent: ViewGroup)

        fun onMenuInit(container: View)

        /** A page's list is ready; by default it goes to onMenuInit. */
        fun setupListView(title: String?, listView: RecyclerView?) {
            if (listView != null) onMenuInit(listView)
        }
    }

    var pages: List<ItemGroup>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var menuRecyclerListener: MenuRecyclerListener? = null

    override fun getCount(): Int = pages?.size ?: 0

    override fun getItem(position: Int): Fragment {
        val page = pages?.get(position)
        val fragment = SettingsMenuFragment()
        fragment.title = page?.title
        fragment.items = page?.items
        fragment.menuListener = menuRecyclerListener
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? = pages?.getOrNull(position)?.title
}
