/*
 * Mutable style fields with read-only aliases.
 */
package com.sollario.configlib.model

/** How a button of a styled screen looks: background and text colours (config colour strings), font and label. */
class ButtonStyle(
    var backgroundColour: String? = null,
    var textColour: String? = null,
    var font: Font? = null,
    var label: String? = null
) {
    val text: String? get() = label
    /**
     * colour is the background colour, while fallbackColour returns the text colour.
     */
    val colour: String? get() = backgroundColour
    val fallbackColour: String? get() = textColour
}
