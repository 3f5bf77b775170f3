/*
 * Reads one font object into a Font and turns away any font that has no name.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.Font
import org.json.JSONObject

/** Reads a font of the config: {"color": config colour, "name": font name, "size": text size}. */
class FontsConfigParser(val configInstance: ConfigInstance) {

    /** Null when there is no font object or it names no font. */
    fun parseFont(node: JSONObject?): Font? {
        if (node == null) return null
        val name = node.optString("name")
        if (name.isEmpty()) return null
        // "color" wins over "colour"; with neither, the colour is an empty string, and a missing
        // "size" gives 0.
        return Font(node.optString("color", node.optString("colour")), name, node.optInt("size"))
    }
}
