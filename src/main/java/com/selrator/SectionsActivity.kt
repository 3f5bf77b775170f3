/*
 * The default implementation needs the host to be a MainScreenActions; otherwise a click does
 * nothing.
 */
package com.selrator

import com.selrator.config.Section
import com.selrator.mainmenu.SectionsMenuManagerProvider

/**
 * Host of the sections menu: opens the section picked there (its id and title). By default a
 * section front of the host's menu (its path) opens as a section; other sections (the e-newspaper
 * by its id, web pages, games) go to the host's [MainScreenActions.onSectionSelected].
 */
interface SectionsActivity {
    fun onSectionClicked(id: String, title: String) {
        val host = this as? MainScreenActions ?: return
        // toBlocking().first() waits on the calling thread for the menu's first emission. A host
        // without a menu manager gets null here, so every id opens as a section.
        val menu = (this as? SectionsMenuManagerProvider)?.sectionsMenuManager?.getSectionsObservable()?.toBlocking()?.first()
        val section = findSection(id, menu)
        if (section == null || section.linkType == Section.Type.PAGE_BUILDER) {
            host.openSection(id, title)
        } else {
            host.onSectionSelected(section)
        }
    }

    private fun findSection(id: String, sections: List<Section>?): Section? = sections?.firstNotNullOfOrNull {
        // The search is depth-first: a section is matched by path or id before its children are
        // searched, and the first match wins.
        if (it.sectionPath == id || it.sectionId == id) it else findSection(id, it.sections)
    }
}
