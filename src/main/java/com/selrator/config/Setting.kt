/*
 * Is the Gson model of one settings row. The JSON type field selects a Type constant, and the
 * other fields hold optional texts and flags; a CATEGORY row nests further rows in children.
 */
package com.selrator.config

import com.google.gson.annotations.SerializedName

/**
 * One entry of a settings screen as a settings config lists it: a category, a preference, a switch,
 * a web or mail link or a divider, with its preference key, texts, default and flags, and, for a
 * category, its children.
 */
data class Setting(
    val key: String?,
    val title: String? = null,
    val summary: String? = null,
    @SerializedName("type")
    val settingsType: Type = Type.PREFERENCE,
    val defaultValue: Any? = null,
    val enabled: Boolean? = null,
    val persistent: Boolean? = null,
    val selectable: Boolean? = null,
    val isIconSpaceReserved: Boolean? = null,
    val children: List<Setting>? = null
) {
    /** What kind of settings row this is. */
    enum class Type {
        /**
         * Gson matches the lowercase names in the JSON type field to these constants.
         */
        @SerializedName("category") CATEGORY,
        @SerializedName("preference") PREFERENCE,
        @SerializedName("switch") SWITCH,
        @SerializedName("web") WEB,
        @SerializedName("mail") MAIL,
        @SerializedName("divider") DIVIDER
    }
}
