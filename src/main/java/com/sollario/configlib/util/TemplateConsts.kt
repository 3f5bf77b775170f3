package com.sollario.configlib.util

/** Names the template styling uses. */
object TemplateConsts {

    /** The roles a styled screen gives its fonts. */
    enum class TemplateFonts {
        FONT_TITLE, FONT_SUBTITLE, FONT_HEADLINE, FONT_SUBHEADLINE, FONT_DESCRIPTION
    }
}
