/*
 * Open base of ExtendedStyleSettings that holds mutable colour, toolbar and font fields. iconColor
 * is set apart from any constructor.
 */
package com.sollario.configlib.model

import com.sollario.configlib.util.TemplateConsts

/**
 * The look of a reader screen (edition, page or bookmarks browser): its background, its tint
 * colour (or, for the bookmarks browser, the title of its untitled tab), the toolbar it shows and
 * its fonts by role.
 */
open class StyleSettings(
    var backgroundColour: String? = null,
    var tintColour: String? = null,
    var toolbar: Toolbar? = null,
    var fonts: HashMap<TemplateConsts.TemplateFonts, Font>? = null
) {
    /**
     * For screens without a toolbar; it passes null for the toolbar.
     */
    constructor(backgroundColour: String?, tintColour: String?, fonts: HashMap<TemplateConsts.TemplateFonts, Font>?) :
        this(backgroundColour, tintColour, null, fonts)

    /** The colour of the screen's icons, when the config sets one. */
    var iconColor: String? = null

    /**
     * The British and American spellings read the same field.
     */
    val backgroundColor: String?
        get() = backgroundColour
}
