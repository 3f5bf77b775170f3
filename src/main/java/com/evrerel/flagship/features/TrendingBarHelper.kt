/*
 * Turns a headline's url into a section code, gives that code's name, and says whether the menu
 * holds it. The menu's codes live in the shared static sections list, which must be filled before
 * isSectionSaved can answer true.
 */
package com.evrerel.flagship.features

import android.net.Uri

/**
 * Finds the section of a trending headline's url, so that headlines of a section in the menu open
 * its front. Section codes are the section ids of the menu ("/california/politics"); the url of a
 * story holds its section's code before "/story/".
 */
class TrendingBarHelper {

    /** The code of the url's section: its path before "/story/", else its path without the last part. */
    fun getSectionCode(sectionPath: String): String? {
        // Only the path is used, with trailing slashes removed; a url with no path gives null.
        val path = Uri.parse(sectionPath).path?.trimEnd('/') ?: return null
        val storyIndex = path.indexOf(STORY_SEGMENT)
        // For example, "/california/politics/story/some-slug" gives "/california/politics", while
        // "/california/politics" (no "/story/") gives "/california".
        val code = if (storyIndex >= 0) path.substring(0, storyIndex) else path.substringBeforeLast('/', "")
        // A path with a single part, such as "/home", leaves an empty code, which is returned as
        // null.
        return code.ifEmpty { null }
    }

    /** The section's name as its code ends ("politics" for "/california/politics"). */
    fun getSectionName(sectionCode: String): String = sectionCode.trimEnd('/').substringAfterLast('/')

    /** True when the section is in the sections menu. */
    fun isSectionSaved(sectionCode: String): Boolean = sections.contains(sectionCode)

    companion object {
        private const val STORY_SEGMENT = "/story/"

        /** The codes of the menu's section fronts. */
        @JvmStatic
        var sections: MutableList<String> = ArrayList()
    }
}
