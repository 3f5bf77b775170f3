package com.sollario.configlib.util

/** Names the template styling uses. */
object TemplateConsts {

    /** The roles a styled screen gives its fonts. */
    enum class TemplateFonts {
        FONT_TITLE, FONT_SUBTITLE, FONT_HEADLINE, FONT_SUBHEADLINE, FONT_DESCRIPTION
    }

    /**
     * The text sizes template pages know (their CSS names in lower case), by text scale; 1.05 is
     * the reader's default.
     */
    enum class TemplateTextSize(val scale: Float) {
        SMALL(0.9f), MEDIUM(1.05f), LARGE(1.2f), XLARGE(1.4f);

        companion object {
            /** The name of the size nearest to the scale, e.g. 1.1 gives "medium". */
            @JvmStatic
            fun nameFor(scale: Float): String =
                values().minByOrNull { kotlin.math.abs(it.scale - scale) }!!.name.lowercase(java.util.Locale.ROOT)
        }
    }
}
