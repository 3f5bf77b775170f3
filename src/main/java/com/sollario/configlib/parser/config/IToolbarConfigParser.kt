/*
 * Declares the steps for reading toolbar sections. Callers enter through parseToolbar, passing
 * isHeader (true for the main toolbar and header, false for the footer) and a brand colour that
 * may be null. parseToolbarConfig takes separate paddings for left, middle and right items, while
 * parseToolbarItems takes one padding for all its items. Every step accepts a null node and may
 * return null. SettingsConfigParser calls parseToolbar and parseToolbarItems with no brand colour
 * and no padding.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.Alternative
import com.sollario.configlib.model.AlternativeConfig
import com.sollario.configlib.model.ArticlePopOverHeader
import com.sollario.configlib.model.Keyline
import com.sollario.configlib.model.Padding
import com.sollario.configlib.model.Size
import com.sollario.configlib.model.TemplateAction
import com.sollario.configlib.model.Toolbar
import com.sollario.configlib.model.ToolbarConfig
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.parser.MapParser
import org.json.JSONArray
import org.json.JSONObject

/** Reads the toolbar sections of the e-newspaper config; each part of a toolbar has its own step. */
interface IToolbarConfigParser {
    /**
     * Gives a FontsConfigParser, whose parseFont returns null for a missing or unnamed font.
     */
    fun getFontParser(): FontsConfigParser

    /**
     * Gives a MapParser producing PSConfigItemState values, the same state type StateMachineUtils
     * files in an item's states map.
     */
    fun getItemStatesParser(): MapParser<PSConfigItemState>

    /**
     * Reads a JSON array of actions into TemplateAction values; a null array is accepted.
     */
    fun parseActions(node: JSONArray?): List<TemplateAction>?

    fun parseAlternativeHeaders(node: JSONObject?): Alternative?

    fun parseAlternativeConfig(node: JSONObject?): AlternativeConfig?

    fun parseHeaders(node: JSONObject?): ArticlePopOverHeader?

    fun parseHideOn(node: JSONArray?): List<String>?

    fun parseKeylineConfig(node: JSONObject?): Keyline?

    fun parsePaddingConfig(node: JSONObject?): Padding?

    fun parseRoundedCorners(node: JSONArray?): List<Any>?

    fun parseSize(node: JSONObject?): Size?

    fun parseToolbar(node: JSONObject?, isHeader: Boolean, brandColour: String?): Toolbar?

    fun parseToolbarConfig(
        node: JSONObject?,
        leftItemPadding: Padding?,
        middleItemPadding: Padding?,
        rightItemPadding: Padding?,
        isHeader: Boolean,
        brandColour: String?,
        backgroundColor: Int? = null
    ): ToolbarConfig?

    fun parseToolbarItems(node: JSONArray?, itemPadding: Padding?, brandColour: String? = null): List<ToolbarItem>?
}
