/*
 * Reads the settings menu with the inherited toolbar steps: each group's items go through
 * parseToolbarItems, and the header and footer go through parseToolbar, always with no brand
 * colour and no padding.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.ItemGroup
import com.sollario.configlib.model.Settings
import org.json.JSONObject

/**
 * Reads the settings menu of the e-newspaper config (settings_menu.json):
 * {"groups": [{"title", "items": [toolbar items]}], "header": toolbar, "footer": toolbar}.
 * Items, header and footer are read as the toolbar parser reads them.
 */
class SettingsConfigParser(configInstance: ConfigInstance) : ToolbarConfigParser(configInstance) {

    /** The menu's pages in their order; a group without items is kept with none. */
    fun parseSettings(node: JSONObject?): Settings? {
        if (node == null) {
            return null
        }
        val groups = mutableListOf<ItemGroup>()
        val array = node.optJSONArray("groups")
        // A missing or non-array "groups" gives zero rounds, so the result still holds an empty
        // group list.
        for (index in 0 until (array?.length() ?: 0)) {
            // Entries that are not objects are skipped rather than kept as empty groups.
            val group = array?.optJSONObject(index) ?: continue
            groups += ItemGroup(
                group.optString("title").ifEmpty { null },
                parseToolbarItems(group.optJSONArray("items"), null, null)?.toMutableList()
            )
        }
        // Only each toolbar's config is kept; an absent header or footer gives null there.
        return Settings(
            groups,
            parseToolbar(node.optJSONObject("header"), true, null)?.config,
            parseToolbar(node.optJSONObject("footer"), false, null)?.config
        )
    }
}
