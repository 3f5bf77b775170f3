/*
 * Any kind other than 0 does nothing. Only direct children are visited, not their own children.
 */
package com.selrator

import com.evrerel.flagship.features.TrendingBarHelper
import com.selrator.config.Section
import java.util.function.Consumer

/**
 * Steps over the sections of the menu; kind 0 adds the section fronts under each one to the
 * trending bar's known sections (the top ones are added by the main screen).
 */
class SectionConsumer(private val kind: Int) : Consumer<Section> {

    override fun accept(section: Section) {
        when (kind) {
            0 -> section.sections?.forEach { child ->
                val id = child.sectionId
                // For example, children x (page builder), y (web) and a second x add only x, and
                // add it once. Web children and children without an id are left out.
                if (child.linkType == Section.Type.PAGE_BUILDER && id != null && !TrendingBarHelper.sections.contains(id)) {
                    TrendingBarHelper.sections.add(id)
                }
            }
        }
    }
}
