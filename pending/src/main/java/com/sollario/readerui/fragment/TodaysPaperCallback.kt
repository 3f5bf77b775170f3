package com.sollario.readerui.fragment

import com.sollario.readerui.component.NewsstandManager
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Work of today's paper once a pane or view is in place; the action says which: 0 the library
 * shows the current downloads and bookmarks, 1 the newsstand shows the current group, 2 the
 * settings button opens the settings.
 */
internal class TodaysPaperCallback(private val fragment: TodaysPaperFragment, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> (fragment.childFragmentManager.findFragmentByTag("LibraryFragmentTag") as? LibraryFragment)?.refreshContent()
            1 -> fragment.manager?.publicationGroup?.let { fragment.contentFragment?.showPublicationGroup(it) }
            2 -> fragment.view?.findViewById<android.view.View>(R.id.ps_todaysPaper_settingsButton)
                ?.setOnClickListener { NewsstandManager.openSettings(fragment.activity) }
            else -> throw IllegalStateException("Unknown today's paper action $action")
        }
    }
}
