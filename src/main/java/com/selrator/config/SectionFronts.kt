/*
 * Holds the section feed base URL and the screen size breakpoints, both null until the config sets
 * them.
 */
package com.selrator.config

/**
 * Section fronts part of the app config: the base URL of the section feeds (a section's path is
 * appended to it) and the screen size breakpoints.
 */
class SectionFronts {
    var sectionUrl: String? = null
    var screenSizeConfigs: Array<ScreenSizeInfo>? = null
}
