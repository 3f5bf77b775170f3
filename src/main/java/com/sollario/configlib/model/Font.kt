/*
 * Keeps the config values and converts the size once at construction, so 14 becomes 14.0f.
 * fontName and fontFamily both return name, and color returns colour.
 */
package com.sollario.configlib.model

/**
 * A font as the config names it: its colour (a config colour string), font name and text size (in
 * sp; given as a whole number, used as a text size).
 */
class Font(val colour: String?, val name: String?, size: Int) {
    val size: Float = size.toFloat()

    val fontName: String?
        get() = name

    val color: String?
        get() = colour
    val fontFamily: String?
        get() = name
}
