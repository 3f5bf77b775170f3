/*
 * Holds the enum names that template styling uses for fonts and text sizes.
 */
package com.sollario.configlib.util

/** Names the template styling uses. */
object TemplateConsts {

    /** The roles a styled screen gives its fonts. */
    enum class TemplateFonts {
        FONT_TITLE, FONT_SUBTITLE, FONT_HEADLINE, FONT_SUBHEADLINE, FONT_DESCRIPTION
    }

    /**
     * The text sizes template pages know (their CSS names in lower case), by the reader's text
     * scale (SdkManager.scaleForTextSize).
     */
    enum class TemplateTextSize(val scale: Float) {
        SMALL(0.85f), MEDIUM(1f), LARGE(1.5f), XLARGE(2f);

        /**
         * Ties go to the smaller size because minByOrNull keeps the first of equal distances: 1.25
         * is 0.25 from both MEDIUM and LARGE and gives "medium". The list of values is never
         * empty, so the !! never throws.
         */
        companion object {
            /** The name of the size nearest to the scale, e.g. 1.1 gives "medium". */
            @JvmStatic
            fun nameFor(scale: Float): String =
                values().minByOrNull { kotlin.math.abs(it.scale - scale) }!!.name.lowercase(java.util.Locale.ROOT)
        }
    }
}
