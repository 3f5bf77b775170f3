/*
 * Mutable colour fields with two derived readers.
 */
package com.sollario.configlib.model

/**
 * The app's colours in the config (config colour strings): the main colour, with the colours
 * of buttons, accents, progress, backgrounds and text where the config sets them apart.
 */
class Theme(
    var colour: String? = null,
    var primaryColour: String? = null,
    var accentColour: String? = null,
    var buttonColour: String? = null,
    var progressColour: String? = null,
    var background: String? = null,
    var text: String? = null
) {
    /**
     * Falls back to the main colour. With buttonColour null and colour set, buttonColor is colour;
     * with both null it is null.
     */
    val buttonColor: String?
        get() = buttonColour ?: colour

    val themeColour: String?
        get() = colour
}
