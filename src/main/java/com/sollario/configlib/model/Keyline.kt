/*
 * Keeps a colour and a height; colour just returns backgroundColor.
 */
package com.sollario.configlib.model

/** A thin line along a toolbar's edge: its colour (a config colour string) and height. */
class Keyline(val backgroundColor: String?, val height: Int) {
    val colour: String? get() = backgroundColor
}
