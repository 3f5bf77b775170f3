/*
 * Turns the config JSON text into a ConfigModel in one pass. The app block is read first, so its
 * brand colour can be handed to the three toolbar reads. One ToolbarConfigParser then reads the
 * main toolbar, header and footer. Archives and their items are read here field by field, and an
 * empty string counts as absent. The built model is stored in mResult as well as returned.
 */
package com.sollario.configlib.parser

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.App
import com.sollario.configlib.model.Archive
import com.sollario.configlib.model.CmpConsent
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.Item
import com.sollario.configlib.parser.config.ToolbarConfigParser
import com.sollario.reader_sdk.component.parser.BasicParser
import org.json.JSONObject

/**
 * Reads the e-newspaper config JSON into a ConfigModel:
 * {"applicationGuid", "app": {"accountGuid", "publicationGuid", "backgroundcolor", "brandcolor",
 * "cmpConsent": {"accountId", "ccpaPmId", "gdprPmId", "usnatPmId", "pmId", "propertyId",
 * "propertyName"}}, "editionRules": {...}, "toolbar", "header", "footer": toolbars, "archives":
 * [{"name", "archiveType", "editionCount", "pages", "items": [{"title" (the publication guid),
 * "label", "type", "imageUrl", "flexible", "editionGuid", "editionTitle", "publicationId",
 * "trackName"}]}]}.
 * The brand colour marks the active state of the toolbars' items. Anything but a JSON object
 * gives no model.
 */
class ConfigParser(val configInstance: ConfigInstance) : BasicParser<String?>() {

    override fun parse(data: String?, flags: Int): ConfigModel? {
        // The base parse runs before mRootJson is read; with a null root the method returns null
        // and leaves mResult as it was.
        super.parse(data, flags)
        val root = mRootJson ?: return null
        // The app block comes first because its brand colour feeds all three toolbars; with no
        // "app" object, or one without "brandcolor", the toolbars get null.
        val app = root.optJSONObject("app")?.let { parseApp(it) }
        val brandColour = app?.brandColour
        // One toolbar parser serves all three bars; the flag is true for "toolbar" and "header"
        // and false only for "footer".
        val toolbarParser = ToolbarConfigParser(configInstance)
        // A missing "archives" gives null rather than an empty list, and entries that are not
        // objects are dropped, so [{"name":"a"}, 3] yields one archive.
        val model = ConfigModel(
            app = app,
            toolbar = toolbarParser.parseToolbar(root.optJSONObject("toolbar"), true, brandColour),
            headerToolbar = toolbarParser.parseToolbar(root.optJSONObject("header"), true, brandColour),
            footerToolbar = toolbarParser.parseToolbar(root.optJSONObject("footer"), false, brandColour),
            editionRules = root.optJSONObject("editionRules"),
            applicationGuid = root.optString("applicationGuid").ifEmpty { null },
            archives = root.optJSONArray("archives")?.let { list ->
                (0 until list.length()).mapNotNull { list.optJSONObject(it)?.let(::parseArchive) }
            }
        )
        mResult = model
        return model
    }

    /**
     * "editionCount" and "pages" are null only when the key is absent; a present value that is not
     * a number reads as 0, so {"pages": "x"} gives 0 while {} gives null.
     */
    private fun parseArchive(node: JSONObject): Archive = Archive(
        name = node.optString("name").ifEmpty { null },
        archiveType = node.optString("archiveType").ifEmpty { null },
        items = node.optJSONArray("items")?.let { list ->
            (0 until list.length()).mapNotNull { i ->
                list.optJSONObject(i)?.let {
                    // Each text field is null when missing or empty; "flexible" uses the same
                    // has-check as the counts, so {"flexible": false} gives false and no key gives
                    // null.
                    Item(
                        title = it.optString("title").ifEmpty { null },
                        label = it.optString("label").ifEmpty { null },
                        type = it.optString("type").ifEmpty { null },
                        imageUrl = it.optString("imageUrl").ifEmpty { null },
                        flexible = if (it.has("flexible")) it.optBoolean("flexible") else null,
                        editionGuid = it.optString("editionGuid").ifEmpty { null },
                        editionTitle = it.optString("editionTitle").ifEmpty { null },
                        publicationId = it.optString("publicationId").ifEmpty { null },
                        trackName = it.optString("trackName").ifEmpty { null }
                    )
                }
            }
        },
        editionCount = if (node.has("editionCount")) node.optInt("editionCount") else null,
        pages = if (node.has("pages")) node.optInt("pages") else null
    )

    private fun parseApp(node: JSONObject): App = App(
        accountGuid = node.optString("accountGuid").ifEmpty { null },
        publicationGuid = node.optString("publicationGuid").ifEmpty { null },
        backgroundColor = node.optString("backgroundcolor").ifEmpty { null },
        brandColour = node.optString("brandcolor").ifEmpty { null },
        cmpConsent = node.optJSONObject("cmpConsent")?.let {
            // Unlike the other fields, the consent ids keep optString's empty string for a missing
            // key, so a cmpConsent object without "pmId" gives "" there, not null.
            CmpConsent(
                it.optString("accountId"), it.optString("ccpaPmId"), it.optString("gdprPmId"),
                it.optString("usnatPmId"), it.optString("pmId"), it.optString("propertyId"),
                it.optString("propertyName")
            )
        }
    )
}
