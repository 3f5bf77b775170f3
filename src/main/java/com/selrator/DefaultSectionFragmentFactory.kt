/*
 * The choice depends only on the section's link type. Only WEB gets a web fragment; any other
 * type, or none, gets a section front built from the same path and name. Each call returns a new
 * fragment.
 */
package com.selrator

import android.app.Activity
import android.os.Bundle
import com.evrerel.flagship.features.sections.BaseSectionFragment
import com.evrerel.flagship.features.sections.SingleSectionFrontFragment
import com.selrator.config.Section

/**
 * Makes the fragment that shows a section of the menu on the main screen: a web page for web
 * sections, else the section's front.
 */
class DefaultSectionFragmentFactory(activity: Activity) {

    fun createFragment(section: Section): BaseSectionFragment {
        if (section.linkType == Section.Type.WEB) {
            val fragment = WebSectionFragment()
            fragment.arguments = Bundle().apply {
                // For web sections, the section path is the page address that is handed over as
                // the url argument.
                putString(WebSectionFragment.ARG_URL, section.sectionPath)
                putString(WebSectionFragment.ARG_NAME, section.sectionName)
            }
            return fragment
        }
        return SingleSectionFrontFragment.newInstance(section.sectionPath, section.sectionName, true)
    }
}
