/*
 * Extends StyleSettings with an exit button, passing null for the tint colour and toolbar so only
 * the background and fonts reach the parent. buttonStyle simply returns exitButton.
 */
package com.sollario.configlib.model

import com.sollario.configlib.util.TemplateConsts

/** The look of a full-screen reader overlay (helper or loading screens): its exit button, background and fonts. */
class ExtendedStyleSettings(
    var exitButton: ButtonStyle? = null,
    backgroundColour: String? = null,
    fonts: HashMap<TemplateConsts.TemplateFonts, Font>? = null
) : StyleSettings(backgroundColour, null, null, fonts) {
    val buttonStyle: ButtonStyle? get() = exitButton
}
