/*
 * Loads the sections once, while the manager is built, into a BehaviorSubject. The recent list is
 * stored as section ids joined by newlines and turned back into sections by looking each id up in
 * the whole section tree. addRecentSection starts from getRecentSections, so ids that are no
 * longer in the tree drop out whenever a section is added.
 */
package com.selrator.mainmenu

import android.content.Context
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.config.Section
import com.selrator.config.SiteServiceConfig
import com.evrerel.android.commons.config.BaseConfig
import com.evrerel.android.commons.config.ConfigManager
import com.evrerel.android.commons.config.Constants
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * The sections of the sections menu and the sections opened from it lately. The sections come
 * from the sections menu config (the one the config manager holds, else the bundled
 * section_menu_config); the recent ones (at most MAX_RECENT, newest first) are kept in shared
 * preferences by id.
 */
class SectionsMenuManager(context: Context) {
    private val appContext = context.applicationContext
    private val preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Loaded on the constructing thread, so the first value is there before anyone subscribes.
     */
    private val sectionsSubject: BehaviorSubject<List<Section>> = BehaviorSubject.create(loadSections())

    private fun loadSections(): List<Section> {
        // The raw section_menu_config is read only when the config manager holds no
        // SiteServiceConfig of this type. When neither source yields a SiteServiceConfig, the list
        // is empty.
        val config = ConfigManager.getInstance().getConfig(Constants.ConfigType.SECTIONS_MENU_CONFIG) as? SiteServiceConfig
            ?: appContext.resources.openRawResource(R.raw.section_menu_config).bufferedReader().use {
                BaseConfig.configFromJsonString(appContext, it.readText(), SiteServiceConfig::class.java) as? SiteServiceConfig
            }
        return config?.topSections ?: emptyList()
    }

    /** The menu's sections now and whenever they are reloaded. */
    fun getSectionsObservable(): Observable<List<Section>> = sectionsSubject.asObservable()

    /** The recent sections, newest first, as far as they are still in the menu. */
    fun getRecentSections(): List<Section> {
        // Returns an empty list when nothing is stored, and blank parts are skipped. Ids missing
        // from the tree are dropped, and the order follows the stored ids.
        val ids = preferences.getString(KEY_RECENT, null)?.split(SEPARATOR)?.filter { it.isNotEmpty() } ?: return emptyList()
        val all = flatten(sectionsSubject.value ?: emptyList())
        return ids.mapNotNull { id -> all.firstOrNull { it.sectionId == id } }
    }

    fun addRecentSection(section: Section) {
        val id = section.sectionId ?: return
        // Moves the id to the front and removes its older place. Example: stored b,c,a plus a
        // gives a,b,c; then adding d gives d,a,b after take(3).
        val ids = listOf(id) + getRecentSections().mapNotNull { it.sectionId }.filter { it != id }
        preferences.edit().putString(KEY_RECENT, ids.take(MAX_RECENT).joinToString(SEPARATOR)).apply()
    }

    /**
     * Each section is followed by its subsections, depth first, so recent sections are found at
     * any depth.
     */
    private fun flatten(sections: List<Section>): List<Section> =
        sections.flatMap { listOf(it) + flatten(it.sections ?: emptyList()) }

    companion object {
        const val PREFS_NAME = "SectionsMenu"
        const val KEY_RECENT = "recent_sections"
        const val SEPARATOR = "\n"
        const val MAX_RECENT = 3
    }
}
