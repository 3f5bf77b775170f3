/*
 * Turns toolbar JSON into Toolbar, ToolbarConfig and ToolbarItem models for the reader.
 * parseToolbar first reads the shared item paddings. It passes them to parseToolbarConfig for each
 * per-screen bar, which calls parseToolbarItems and parseToolbarItem on the left, middle and right
 * item arrays. Each item gets its states parsed, a default state made when absent, and click
 * actions from makeActionForState, which maps action names and item types to reader SDK action
 * names and arguments. Some item types get built-in sub-menus, partly from app resources, and
 * login and register items take their starting state from the security manager. Parse errors go to
 * ReaderManager.reportError and become null results instead of being thrown.
 */
package com.sollario.configlib.parser.config

import android.graphics.Color
import android.text.TextUtils
import com.sollario.configlib.ConfigInstance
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
import com.sollario.configlib.util.StateMachineUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState.ITEM_STATE
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.parser.MapParser
import com.sollario.reader_sdk.component.parser.config.ConfigItemStateParser
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.DeviceUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt

/**
 * Open members let subclasses replace default-state creation, action mapping and sub-group item
 * parsing while keeping the JSON walk; configInstance supplies the application context used for
 * density and resource lookups.
 */
open class ToolbarConfigParser(open val configInstance: ConfigInstance) : IToolbarConfigParser {
    /**
     * A new fonts parser is made on each call; parseToolbarItem calls this once per item to read
     * its font object.
     */
    override fun getFontParser(): FontsConfigParser = FontsConfigParser(configInstance)

    /**
     * Also built fresh per call; it turns an item's states object into a map from state key to
     * PSConfigItemState, which parseToolbarItem then sorts into custom and standard states.
     */
    override fun getItemStatesParser(): MapParser<PSConfigItemState> = MapParser(ConfigItemStateParser())

    /**
     * Builds the default state for an item
     */
    open fun makeDefaultState(config: ToolbarItem, itemPadding: Padding?, defaultStateIndex: Int): PSConfigItemState {
        // Delegates to StateMachineUtils; callers pass the item's array position as the index, or
        // a fixed index for the built-in menu entries made in parseToolbarItem.
        return StateMachineUtils().createDefaultState(config, itemPadding, defaultStateIndex)
    }

    /**
     * Builds the click action of a state from the item's action name and type
     */
    open fun makeActionForState(config: ToolbarItem, defaultState: PSConfigItemState) {
        // Reads the three item fields once; uri is used only by the webview and contact branches,
        // value by the custom-view, submenu and radioGroup branches.
        val uri = config.uri
        val value = config.value
        val topLevelActionName = config.actionName

        try {
            // An action name of None leaves the state untouched, with no action assigned or
            // replaced.
            if (topLevelActionName != "None") {
                // The action starts out named after the raw action name, so a branch below that
                // does not rename it keeps that name; the type-based fallback further down only
                // runs if the name ends up empty.
                val action = PSConfigAction()

                action.name = topLevelActionName

                // Override actions when the item is clicked
                when (topLevelActionName) {
                    "Share" -> {
                        // Share maps to the SDK share-page action with no arguments.
                        action.name = Action.ActionName.SHARE_PAGE.configName

                        // Share, Bookmark, Settings, Print, toggleTts and toggleTextSize fill in a
                        // built-in icon only when the state has no url yet, so an icon given in
                        // the JSON is kept.
                        if (TextUtils.isEmpty(defaultState.url)) {
                            defaultState.url = "share_icon_svg"
                        }
                    }
                    "PageBrowser", "Editions", "BackNavigationController", "MyContent" -> {
                        // These views open through the generic custom-view action; CUSTOM_VIEW
                        // carries the raw name, e.g. PageBrowser, and VALUE carries the item's
                        // value string.
                        action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                        action.args = HashMap()
                        action.args["CUSTOM_VIEW"] = topLevelActionName
                        action.args["VALUE"] = value
                    }
                    "Bookmark" -> {
                        // Bookmark adds a bookmark; parseToolbarItem later adds an active state
                        // that removes it when the JSON gives none.
                        action.name = Action.ActionName.ADD_BOOKMARK.configName

                        if (TextUtils.isEmpty(defaultState.url)) {
                            defaultState.url = "bookmark_inactive_icon"
                        }
                    }
                    "Settings"-> {
                        if (TextUtils.isEmpty(defaultState.url)) {
                            defaultState.url = "settings_icon_svg"
                        }

                        // Settings opens as a custom view named Settings, with no VALUE argument.
                        action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                        action.args = HashMap()
                        action.args["CUSTOM_VIEW"] = topLevelActionName
                    }
                    "Editions" -> {
                        action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                        action.args = HashMap()
                        action.args["CUSTOM_VIEW"] = topLevelActionName
                    }
                    "Print" -> {
                        action.name = Action.ActionName.PRINT_PAGE.configName

                        if (TextUtils.isEmpty(defaultState.url)) {
                            defaultState.url = "ic_print_black_24dp"
                        }
                    }
                    "toggleTts" -> {
                        // Text-to-speech and text resize keep their raw name in CUSTOM_VIEW next
                        // to their SDK action, and each gets its own default icon.
                        action.name = Action.ActionName.TOGGLE_TTS_DIALOG.configName

                        if (TextUtils.isEmpty(defaultState.url)) {
                            defaultState.url = "ic_tts"
                        }

                        action.args = HashMap()
                        action.args["CUSTOM_VIEW"] = topLevelActionName
                    }
                    "toggleTextSize" -> {
                        action.name = Action.ActionName.FONT_ADJUSTER.configName

                        if (TextUtils.isEmpty(defaultState.url)) {
                            defaultState.url = "ic_textresize"
                        }

                        action.args = HashMap()
                        action.args["CUSTOM_VIEW"] = topLevelActionName
                    }
                    "login" -> {
                        // Login becomes an access check whose VALUE is the literal login;
                        // parseToolbarItem changes this to logout on the active copy of the state.
                        action.name = Action.ActionName.ACCESS_CHECK_USER.configName
                        action.args = HashMap()
                        action.args["VALUE"] = topLevelActionName
                    }
                    "registerAccount" -> action.name = Action.ActionName.REGISTER_ACCOUNT.configName
                    "BackToSection" -> {
                        action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                        action.args = HashMap()
                        // In this branch topLevelActionName is BackToSection, so that string
                        // becomes CUSTOM_VIEW and the type fallback is not reached.
                        action.args["CUSTOM_VIEW"] = if (!TextUtils.isEmpty(topLevelActionName)) topLevelActionName else config.type
                    }
                    Action.ActionName.OPEN_CUSTOM_MENU.configName -> {
                        // An action already named as the custom-menu action is refined by the item
                        // type; for types other than data, textsize and submenu it keeps that name
                        // with no arguments.
                        when (config.type) {
                            "data" -> {
                                action.name = Action.ActionName.OPEN_CUSTOM_MENU.configName
                                action.args = HashMap()
                                // The data and text size menus get fixed English titles and a
                                // default icon, and CUSTOM_VIEW carries the item type.
                                action.args["TITLE"] = "Data management"
                                action.args["CUSTOM_VIEW"] = config.type

                                if (TextUtils.isEmpty(defaultState.url)) {
                                    defaultState.url = "data_usage"
                                }
                            }
                            "textsize" -> {
                                action.name = Action.ActionName.OPEN_CUSTOM_MENU.configName
                                action.args = HashMap()
                                action.args["TITLE"] = "Change text size"
                                action.args["CUSTOM_VIEW"] = config.type

                                if (TextUtils.isEmpty(defaultState.url)) {
                                    defaultState.url = "ic_font_size_black_24dp"
                                }
                            }
                            "submenu" -> {
                                action.name = Action.ActionName.OPEN_CUSTOM_MENU.configName
                                action.args = HashMap()
                                // A submenu's title comes from the item's value field rather than
                                // a fixed string.
                                action.args["TITLE"] = value
                                action.args["CUSTOM_VIEW"] = config.type
                            }
                        }
                    }
                    // The close-view action keeps its own name and gets no arguments.
                    Action.ActionName.CLOSE_VIEW.configName -> action.name = Action.ActionName.CLOSE_VIEW.configName
                    "setPageBrowserOnLaunch" -> {
                        // These three settings toggles share the update-setting action and differ
                        // only by FLAG, which holds the raw action name.
                        action.name = Action.ActionName.UPDATE_SETTING.configName
                        action.args = HashMap()
                        action.args["FLAG"] = "setPageBrowserOnLaunch"
                    }
                    "downloadWhileReading" -> {
                        action.name = Action.ActionName.UPDATE_SETTING.configName
                        action.args = HashMap()
                        action.args["FLAG"] = "downloadWhileReading"
                    }
                    "downloadOnWifiOnly" -> {
                        action.name = Action.ActionName.UPDATE_SETTING.configName
                        action.args = HashMap()
                        action.args["FLAG"] = "downloadOnWifiOnly"
                    }
                    "deleteAllData" -> {
                        // Deleting all data goes through the generic custom action, with its name
                        // in CUSTOM_ACTION_NAME.
                        action.name = Action.ActionName.CUSTOM_ACTION.configName
                        action.args = HashMap()
                        action.args["CUSTOM_ACTION_NAME"] = "deleteAllData"
                    }
                    else -> when (config.type) {
                        "radioGroup" -> {
                            // Any other action name on a radio group opens a custom menu; FLAG
                            // keeps the raw action name, e.g. editionStorage, TITLE the item's
                            // value, and CUSTOM_VIEW the type.
                            action.name = Action.ActionName.OPEN_CUSTOM_MENU.configName
                            action.args = HashMap()
                            action.args["FLAG"] = topLevelActionName
                            action.args["TITLE"] = value
                            action.args["CUSTOM_VIEW"] = config.type
                        }
                        "helper" -> {
                            // Helper items get an info icon when none is set and open a custom
                            // view named helper.
                            if (TextUtils.isEmpty(defaultState.url)) {
                                defaultState.url = "info"
                            }

                            action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                            action.args = HashMap()
                            action.args["CUSTOM_VIEW"] = config.type
                        }
                        "webview", "contact" -> {
                            // Web and contact items open a custom view named by their type and
                            // pass the item's uri along.
                            action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                            action.args = HashMap()
                            action.args["CUSTOM_VIEW"] = config.type
                            action.args["URI"] = uri
                        }
                        else -> {
                            //If we have no action, default
                            if (defaultState.action != null) {
                                // When the state already has an action, its name and the same args
                                // map object are reused, so later changes to either action's args
                                // show in both.
                                action.name = defaultState.action.name
                                action.args = defaultState.action.args
                            } else {
                                // Otherwise the raw action name becomes the custom view name, or
                                // the type when the name is empty; e.g. an empty name on an item
                                // of type foo gives CUSTOM_VIEW foo.
                                action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                                action.args = HashMap()
                                action.args["CUSTOM_VIEW"] = if (!TextUtils.isEmpty(topLevelActionName)) topLevelActionName else config.type
                            }
                        }
                    }
                }

                // Fall back on the item type when no action name was resolved
                if (TextUtils.isEmpty(action.name)) {
                    // Runs only when the first pass left no name, such as when a reused default
                    // action had an empty name; here web and contact items open their uri directly
                    // rather than through a custom view.
                    when (config.type) {
                        "helper" -> {
                            if (TextUtils.isEmpty(defaultState.url)) {
                                defaultState.url = "info"
                            }

                            action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                            action.args = HashMap()
                            action.args["CUSTOM_VIEW"] = config.type
                        }
                        "webview", "contact" -> {
                            action.name = Action.ActionName.OPEN_URI.configName
                            action.args = HashMap()
                            action.args["URI"] = uri
                        }
                        else -> {
                            action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                            action.args = HashMap()
                            action.args["CUSTOM_VIEW"] = config.type
                        }
                    }
                } else {
                    // With a name resolved, helper items fall back to the helper_screens icon,
                    // which applies only if no icon was set earlier, and login-type items get a
                    // fixed background colour and white text.
                    when (config.type) {
                        "helper" -> {
                            if (TextUtils.isEmpty(defaultState.url)) {
                                defaultState.url = "helper_screens"
                            }
                        }
                        "login" -> {
                            defaultState.backgroundColor = Color.parseColor("#38618D")
                            defaultState.textColor = Color.WHITE
                        }
                    }
                }

                // The action is attached only when it has a name; otherwise the state keeps the
                // action it had before.
                if (!TextUtils.isEmpty(action.name)) {
                    defaultState.action = action

                    // For the back navigation control the same action object is also put on the
                    // active state, if the item has one, so both states trigger it.
                    if (topLevelActionName == "BackNavigationController") {
                        val psConfigItemState = config.states?.get(ITEM_STATE.ACTIVE)
                        psConfigItemState?.action = action
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are reported and swallowed, so a state may be left partly updated, e.g.
            // with a new icon url but no action.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName,e))
        }
    }

    /**
     * This implementation returns null for any input, so the roundedCorners fields filled through
     * it are null.
     */
    override fun parseRoundedCorners(node: JSONArray?): List<Any>? {
        //Rounded corners are not parsed
        return null
    }

    /**
     * Returns null for a null or empty array; entries that are not objects are skipped, and
     * missing tabname, type or value fields become empty strings through optString.
     */
    override fun parseActions(node: JSONArray?): List<TemplateAction>? {
        node?.let {
            try{
                val actionCount = node.length()

                if (actionCount > 0) {
                    val actions = ArrayList<TemplateAction>()

                    for (actionIndex in 0 until actionCount) {
                        val templateAction = node.optJSONObject(actionIndex)

                        if (templateAction != null) {
                            actions.add(TemplateAction(
                                    templateAction.optString("tabname"),
                                    templateAction.optString("type"),
                                    templateAction.optString("value")))
                        }
                    }
                    // The list can be shorter than the array when entries were skipped; trimToSize
                    // drops the unused capacity.
                    actions.trimToSize()

                    return actions
                }
            }catch (ex: Throwable)
            {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
            }
        }
        return null
    }

    override fun parseAlternativeHeaders(node: JSONObject?): Alternative? {
        try{
            // A null or empty object gives null; otherwise an Alternative is returned even when no
            // entry parsed, holding an empty map.
            if ((node != null) && (node.length() > 0)) {
                val alternativeConfigs = HashMap<String, AlternativeConfig>()
                val keys = node.keys()

                while (keys.hasNext()) {
                    val key = keys.next()
                    // Each key names one alternative; values that are not objects are left out of
                    // the map.
                    val alternativeConfigObj = node.optJSONObject(key)

                    if (alternativeConfigObj != null) {
                        val alternativeConfig = parseAlternativeConfig(alternativeConfigObj)

                        alternativeConfig?.let { alternativeConfigs.put(key, it) }
                    }
                }

                return Alternative(alternativeConfigs)
            }
        }catch (ex: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
        return null
    }

    override fun parseAlternativeConfig(node: JSONObject?): AlternativeConfig? {
        node?.let {
            try{
                // Only headerlogo is read; a missing key gives an empty string, not null.
                return AlternativeConfig(headerLogo = node.optString("headerlogo"))
            }catch (ex: Throwable)
            {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
            }
        }
        return null
    }

    override fun parseHeaders(node: JSONObject?): ArticlePopOverHeader? {
        node?.let {
            try{
                // The header carries only the actions list; a missing or empty actions array
                // leaves actions null.
                return ArticlePopOverHeader(actions = parseActions(node.optJSONArray("actions")))
            }catch (ex: Throwable)
            {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
            }
        }
        return null
    }

    override fun parseHideOn(node: JSONArray?): List<String>? {
        node?.let {
            try{
                val hideOnCount = node.length()

                // Null or empty arrays give null rather than an empty list; every entry is kept,
                // converted to a string by optString.
                if (hideOnCount > 0) {
                    val hideOn = ArrayList<String>()

                    for (hideOnIndex in 0 until hideOnCount) {
                        hideOn.add(node.optString(hideOnIndex))
                    }

                    return hideOn
                }
            }catch (throwable : Throwable)
            {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, throwable))
            }
        }
        return null
    }

    override fun parseKeylineConfig(node: JSONObject?): Keyline? {
        node?.let {
            try {
                // The colour stays a raw string to be parsed later; a missing height reads as 0.
                return Keyline(backgroundColor = node.optString("backgroundcolor"),
                        height = node.optInt("height"))
            }catch (throwable : Throwable)
            {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, throwable))
            }
        }
        return null
    }

    override fun parsePaddingConfig(node: JSONObject?): Padding? {
        node?.let {
            try{
                // JSON values are density-independent pixels, scaled to device pixels and rounded;
                // e.g. left 8 at density 2.625 gives 21, and top 5 gives 13.125, which rounds to
                // 13. Missing sides read as 0.
                val density = DeviceUtils.getDensity(configInstance.readerManager.applicationContext)

                return Padding(bottom = (node.optInt("bottom") * density).roundToInt(),
                        left = (node.optInt("left") * density).roundToInt(),
                        right = (node.optInt("right") * density).roundToInt(),
                        top = (node.optInt("top") * density).roundToInt())
            }catch (throwable : Throwable)
            {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName,throwable))
            }
        }
        return null
    }

    override fun parseSize(node: JSONObject?): Size? {
        node?.let {
            try{
                // Unlike padding, width and height are kept as given, without density scaling;
                // missing values read as 0.
                return Size(height = node.optInt("height"),
                        width = node.optInt("width"))
            }catch (throwable : Throwable)
            {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName,throwable))
            }
        }
        return null
    }

    override fun parseToolbar(node: JSONObject?, isHeader: Boolean, brandColour: String?): Toolbar? {
        node?.let {
            try{
                // The three item paddings are parsed first because every per-screen bar below, and
                // the top-level items, reuse them.
                val leftItemPadding = parsePaddingConfig(node.optJSONObject("leftItemPadding"))
                val middleItemPadding = parsePaddingConfig(node.optJSONObject("middleItemPadding"))
                val rightItemPadding = parsePaddingConfig(node.optJSONObject("rightItemPadding"))

                // Each screen variant (article, bookmarkArticle, page, advert, replicaArticle,
                // replicaPage and pdf) is parsed from its own object with the same paddings,
                // header flag and brand colour; a missing object gives a null bar.
                val toolbarConfig = parseToolbarConfig(node.optJSONObject("article"),
                        leftItemPadding,
                        middleItemPadding,
                        rightItemPadding,
                        isHeader,
                        brandColour)

                val backgroundColour = node.optString("backgroundcolor")

                val bookmarkNavBar = parseToolbarConfig(node.optJSONObject("bookmarkArticle"),
                        leftItemPadding,
                        middleItemPadding,
                        rightItemPadding,
                        isHeader,
                        brandColour)

                val buttonColour = node.optString("buttoncolor")
                val highlightColour = node.optString("highlightcolor")
                // Top-level items all use the left item padding and are parsed without passing the
                // brand colour.
                val items = parseToolbarItems(node.optJSONArray("items"), leftItemPadding)
                val keyline = parseKeylineConfig(node.optJSONObject("keylineBottom"))
                val padding = parsePaddingConfig(node.optJSONObject("padding"))
                val pageNavBar = parseToolbarConfig(node.optJSONObject("page"),
                        leftItemPadding,
                        middleItemPadding,
                        rightItemPadding,
                        isHeader,
                        brandColour)

                val advertNavBar = parseToolbarConfig(node.optJSONObject("advert"),
                        leftItemPadding,
                        middleItemPadding,
                        rightItemPadding,
                        isHeader,
                        brandColour)

                val replicaArticleNavBar = parseToolbarConfig(node.optJSONObject("replicaArticle"),
                        leftItemPadding,
                        middleItemPadding,
                        rightItemPadding,
                        isHeader,
                        brandColour)

                val replicaPageNavBar = parseToolbarConfig(node.optJSONObject("replicaPage"),
                        leftItemPadding,
                        middleItemPadding,
                        rightItemPadding,
                        isHeader,
                        brandColour)

                val pdfNavBar = parseToolbarConfig(node.optJSONObject("pdf"),
                        leftItemPadding,
                        middleItemPadding,
                        rightItemPadding,
                        isHeader,
                        brandColour)

                // The top-level key is the lower-case roundedcorners; with this class's
                // parseRoundedCorners the result is null.
                val roundedCorners = parseRoundedCorners(node.optJSONArray("roundedcorners"))
                // optDouble gives NaN when shadowOpacity is missing, while optInt gives 0 for a
                // missing shadowRadius.
                val shadowOpacity = node.optDouble("shadowOpacity")
                val shadowRadius = node.optInt("shadowRadius")
                val alternative = parseAlternativeHeaders(node.optJSONObject("alternative"))
                val articlePopOverHeader = parseHeaders(node.optJSONObject("articlePopOverHeader"))
                val footerColour = node.optString("footercolor")
                val headerLogo = node.optString("headerlogo")
                val homeHeight = node.optString("homeheight")
                val keylineTop = parseKeylineConfig(node.optJSONObject("keylineTop"))
                val naturalHeight = node.optString("naturalheight")
                val readerHeader = parseHeaders(node.optJSONObject("readerHeader"))

                // The arguments are positional, so their order has to match the Toolbar model's
                // parameter order exactly.
                val toolbar = Toolbar(
                    toolbarConfig,
                    backgroundColour,
                    bookmarkNavBar,
                    buttonColour,
                    highlightColour,
                    items,
                    keyline,
                    leftItemPadding,
                    padding,
                    pageNavBar,
                    advertNavBar,
                    replicaArticleNavBar,
                    replicaPageNavBar,
                    rightItemPadding,
                    roundedCorners,
                    shadowOpacity,
                    shadowRadius,
                    alternative,
                    articlePopOverHeader,
                    footerColour,
                    headerLogo,
                    homeHeight,
                    keylineTop,
                    naturalHeight,
                    readerHeader,
                    middleItemPadding,
                    pdfNavBar)

                //Apply Background colour here to the Navbars
                val bgColour = ColourUtils.parseColour(toolbar.backgroundColour)
                // The toolbar background colour is parsed once and copied into the settings of the
                // article, bookmark, page, replica and pdf bars; bars that are null or have no
                // settings are passed over by the safe calls.
                toolbar.article?.settings?.backgroundColor = bgColour
                toolbar.bookmarkArticle?.settings?.backgroundColor = bgColour
                toolbar.page?.settings?.backgroundColor = bgColour
                toolbar.replicaPage?.settings?.backgroundColor = bgColour
                toolbar.replicaArticle?.settings?.backgroundColor = bgColour
                toolbar.pdf?.settings?.backgroundColor = bgColour

                return toolbar
            }catch (throwable : Throwable)
            {
                // Any failure drops the whole toolbar: the error is reported and null is returned.
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, throwable))
            }
        }
        return null
    }

    override fun parseToolbarConfig(node: JSONObject?, leftItemPadding: Padding?, middleItemPadding: Padding?, rightItemPadding: Padding?, isHeader: Boolean, brandColour: String?, backgroundColor: Int?): ToolbarConfig? {
        node?.let {
            try {
                // Left, middle and right items each get their own padding plus the brand colour,
                // which parseToolbarItem applies to active states.
                val toolbarConfig = ToolbarConfig(
                        height = node.optInt("height"),
                        leftItems = parseToolbarItems(node.optJSONArray("leftItems"), leftItemPadding, brandColour),
                        middleItems = parseToolbarItems(node.optJSONArray("middleItems"), middleItemPadding, brandColour),
                        rightItems = parseToolbarItems(node.optJSONArray("rightItems"), rightItemPadding, brandColour),
                        hasShadow = node.optBoolean("hasShadow"),
                        padding = parsePaddingConfig(node.optJSONObject("padding")),
                        roundedCorners = parseRoundedCorners(node.optJSONArray("roundedCorners")),
                        shadowOpacity = node.optDouble("shadowOpacity"),
                        shadowRadius = node.optInt("shadowRadius"))

                // The header flag and an optional background colour are set on the settings after
                // construction; when settings is null neither is applied, and a null
                // backgroundColor leaves the existing value.
                toolbarConfig.settings?.setHeader(isHeader)
                backgroundColor?.let { toolbarConfig.settings?.backgroundColor = it }
                return toolbarConfig
            } catch (throwable: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName,throwable))
            }
        }
        return null
    }

    /**
     * Hook for subclasses to treat submenu and radio group children differently; by default a
     * child is parsed like any other item, with its position in the subgroup as index.
     */
    open fun parseSubgroupItem(index: Int, itemJson: JSONObject, itemPadding: Padding?, brandColour: String?) : ToolbarItem? {
        return parseToolbarItem(index, itemJson, itemPadding, brandColour)
    }

    open fun parseToolbarItem(index: Int, itemObj: JSONObject, itemPadding: Padding?, brandColour: String?): ToolbarItem? {
       try {
                // Nested items are parsed first with the item's padding; the submenu, radioGroup,
                // textsize and data branches below may replace this list.
                var items = parseToolbarItems(itemObj.optJSONArray("items"), itemPadding)
                val type = itemObj.optString("type")
                // actionName and text are vars because the type branches below may set a default
                // action or take a label from the subgroup.
                var actionName = itemObj.optString("action")
                var text : String? = null
                when(type)
                {
                    "submenu" ->{
                        // A submenu takes its label from the subgroup's name and its children from
                        // the subgroup's items; with a custom subgroup type and no action given,
                        // it opens a custom menu.
                        val subgroup = itemObj.optJSONObject("subgroup")
                        if (subgroup != null) {
                            text = subgroup.optString("name")
                            if(TextUtils.isEmpty(actionName) && subgroup.optString("type") == "custom")
                                actionName = Action.ActionName.OPEN_CUSTOM_MENU.configName

                            val subgroupArray = subgroup.optJSONArray("items")
                            val subGroupItems = ArrayList<ToolbarItem>()
                            if(subgroupArray != null)
                            {
                                    val totalarray = subgroupArray.length()
                                    for (pos in 0 until totalarray) {
                                        val subgroupItem = subgroupArray.optJSONObject(pos)
                                        // Children that fail to parse come back null and are left
                                        // out, so positions in the list can differ from positions
                                        // in the JSON.
                                        val parsedsubGroupItem = parseSubgroupItem(pos,subgroupItem, itemPadding, brandColour)
                                        if (parsedsubGroupItem != null)
                                            subGroupItems.add(parsedsubGroupItem)

                                    }
                            }
                                // With a subgroup present, its children replace the items read
                                // above, even when it has no items; without one the earlier list
                                // stays.
                                items = subGroupItems
                    }}
                    "registerAccount" ->{
                        // registerAccount items always get that action name, whatever action the
                        // JSON gives.
                        actionName = "registerAccount"
                    }
                    "textsize" ->{
                        // Text size items default to opening a custom menu and, when no children
                        // are given, get four built-in entries: small, regular, large and extra
                        // large.
                        if(TextUtils.isEmpty(actionName))
                            actionName = Action.ActionName.OPEN_CUSTOM_MENU.configName

                       //Manually add menu if not spec
                        if(items == null || items.isEmpty())
                        {
                            val menuItems = ArrayList<ToolbarItem>()
                            items = menuItems
                            // Each entry is an update-setting item whose state action carries
                            // FORCE_NOTIFY true and a FONT_SIZE key, e.g. textSizeSmall for the
                            // first entry.
                            val menuItem1 = ToolbarItem(Action.ActionName.UPDATE_SETTING.configName,"rgb(0, 0, 0)",null,"Small text size",null,null,null,null,null,
                                null,null,null,null,null, null, null)
                            val menuItemState1 = makeDefaultState(menuItem1,null, 0)
                            val action1 = PSConfigAction()
                            action1.name = Action.ActionName.UPDATE_SETTING.configName
                            action1.args = HashMap()
                            action1.args["FORCE_NOTIFY"] = true
                            action1.args["FONT_SIZE"] = "textSizeSmall"
                            menuItemState1.action = action1
                            menuItems.add(menuItem1)

                            val menuItem2 = ToolbarItem(Action.ActionName.UPDATE_SETTING.configName,"rgb(0, 0, 0)",null,"Regular text size",null,null,null,null,null,
                                null,null,null,null,null, null, null)
                            val menuItemState2 = makeDefaultState(menuItem2,null, 1)
                            val action2 = PSConfigAction()
                            action2.name = Action.ActionName.UPDATE_SETTING.configName
                            action2.args = HashMap()
                            action2.args["FORCE_NOTIFY"] = true
                            action2.args["FONT_SIZE"] = "textSizeMedium"
                            menuItemState2.action = action2
                            menuItems.add(menuItem2)

                            val menuItem3 = ToolbarItem(Action.ActionName.UPDATE_SETTING.configName,"rgb(0, 0, 0)",null,"Large text size",null,null,null,null,
                                null,null,null,null,null,null, null, null)
                            val menuItemState3 = makeDefaultState(menuItem3,null, 2)
                            val action3 = PSConfigAction()
                            action3.name = Action.ActionName.UPDATE_SETTING.configName
                            action3.args = HashMap()
                            action3.args["FORCE_NOTIFY"] = true
                            action3.args["FONT_SIZE"] = "textSizeLarge"
                            menuItemState3.action = action3
                            menuItems.add(menuItem3)

                            val menuItem4 = ToolbarItem(Action.ActionName.UPDATE_SETTING.configName,"rgb(0, 0, 0)",null,"Extra large text size",null,null,null,null,
                                null,null,null,null,null, null, null, null)
                            val menuItemState4 = makeDefaultState(menuItem4,null, 2)
                            val action4 = PSConfigAction()
                            action4.name = Action.ActionName.UPDATE_SETTING.configName
                            action4.args = HashMap()
                            action4.args["FORCE_NOTIFY"] = true
                            action4.args["FONT_SIZE"] = "textSizeXLarge"
                            menuItemState4.action = action4
                            menuItems.add(menuItem4)
                        }

                    }
                    "radioGroup" ->{
                        // Radio groups read children from a subgroup in the same way submenus do.
                        val subgroup = itemObj.optJSONObject("subgroup")
                        if (subgroup != null) {
                            text = subgroup.optString("name")
                            if(TextUtils.isEmpty(actionName) && subgroup.optString("type") == "custom")
                                actionName = Action.ActionName.OPEN_CUSTOM_MENU.configName

                            val subgroupArray = subgroup.optJSONArray("items")
                            val subGroupItems = ArrayList<ToolbarItem>()
                            if(subgroupArray != null)
                            {
                                val totalarray = subgroupArray.length()
                                for (pos in 0 until totalarray) {
                                    val subgroupItem = subgroupArray.optJSONObject(pos)
                                    val parsedsubGroupItem = parseSubgroupItem(pos,subgroupItem, itemPadding, brandColour)
                                    if (parsedsubGroupItem != null)
                                        subGroupItems.add(parsedsubGroupItem)

                                }
                            }

                            items = subGroupItems
                        }
                        else {
                            //Without a subgroup, edition storage options are built from resources
                            val applicationContext = configInstance.readerManager.applicationContext
                            // Without a subgroup the options come from app resources; when the
                            // context is null the items list from the JSON is kept.
                            if(applicationContext != null)
                            {
                                    val subGroupItems = ArrayList<ToolbarItem>()
                                    // Only the editionStorage action builds options; any other
                                    // action yields an empty list that replaces the JSON items.
                                    if(actionName == "editionStorage")
                                    {
                                        // The int and label arrays are read side by side; the
                                        // label array has to be at least as long as the int array,
                                        // or the lookup throws and the outer catch drops the whole
                                        // item.
                                        val forceClearTimesInt = applicationContext.resources.getIntArray(
                                            R.array.forceClear_intValues)
                                        val forceClearTimesLabel = applicationContext.resources.getStringArray(
                                            R.array.forceClear_delayOptions)

                                        var counter = 0
                                        //Force Clear
                                        for (pos in forceClearTimesInt) {
                                            // Each option shows its label as both text and
                                            // subText; counter is read for the text and then read
                                            // and advanced for the subText, so both use the same
                                            // label.
                                            val forceClearItem = ToolbarItem(Action.ActionName.UPDATE_SETTING.configName, null, null, forceClearTimesLabel[counter], null, null, null,
                                                    null,null,
                                                    null, null, null, null, null, forceClearTimesLabel[counter++], null)
                                            val state = makeDefaultState(forceClearItem, null, 1)
                                            val action = PSConfigAction()
                                            action.name = forceClearItem.getActionKey()
                                            action.args = HashMap()
                                            action.args["CUSTOM_ACTION_NAME"] = actionName
                                            // The action keeps the radio group's action name in
                                            // CUSTOM_ACTION_NAME and the option's int in VALUE.
                                            action.args["VALUE"] = pos
                                            state.action = action
                                            subGroupItems.add(forceClearItem)
                                        }
                                    }

                                    items = subGroupItems
                            }
                        }
                    }
                    "data" ->{

                        // Data items default to opening a custom menu and, when no children are
                        // given, get a built-in menu of two toggles, an edition storage submenu
                        // and a delete-all entry.
                        if(TextUtils.isEmpty(actionName))
                            actionName = Action.ActionName.OPEN_CUSTOM_MENU.configName

                        //Manually add menu if not spec
                        if(items == null || items.isEmpty())
                        {
                            val menuItems = ArrayList<ToolbarItem>()
                            items = menuItems
                            val menuItem1 = ToolbarItem(Action.ActionName.UPDATE_SETTING.configName,"rgb(0, 0, 0)",null,"Use higher resolution images",null,null,null,null,null,
                                null,null,null,null,null, null, null)
                            // The first two entries are marked toggleItem, and their actions name
                            // the setting in FLAG.
                            menuItem1.type = "toggleItem"
                            val menuItemState1 = makeDefaultState(menuItem1,null, 0)
                            val action1 = PSConfigAction()
                            action1.name = Action.ActionName.UPDATE_SETTING.configName
                            action1.args = HashMap()
                            action1.args["FLAG"] = "downloadLowResImages"
                            menuItemState1.action = action1
                            menuItems.add(menuItem1)

                            val menuItem2 = ToolbarItem(Action.ActionName.UPDATE_SETTING.configName,"rgb(0, 0, 0)",null,"Allow download on Wi-Fi only",null,null,null,null,
                                null,null,null,null,null,null, null, null)
                            menuItem2.type = "toggleItem"
                            val menuItemState2 = makeDefaultState(menuItem2,null, 0)
                            val action2 = PSConfigAction()
                            action2.name = Action.ActionName.UPDATE_SETTING.configName
                            action2.args = HashMap()
                            action2.args["FLAG"] = "downloadOnWifiOnly"
                            menuItemState2.action = action2
                            menuItems.add(menuItem2)

                            //Read from resources
                            val forceClearTimesLabel = ReaderManagerInstance.getInstance().applicationContext.resources.getStringArray(
                                R.array.dataManagement_text)

                            // Labels and values come from resources through the SDK singleton's
                            // context; an empty label array leaves the edition storage submenu
                            // with null children.
                            val subGroupItems: ArrayList<ToolbarItem>? = if (forceClearTimesLabel.isEmpty()) {
                                null
                            } else {
                                val forceClearTimesInt = ReaderManagerInstance.getInstance().applicationContext.resources.getIntArray(
                                    R.array.dataManagement_values)

                                val editionStorageItems = ArrayList<ToolbarItem>()

                                //Force Clear
                                forceClearTimesLabel.forEach {
                                    val forceClearItem = ToolbarItem(Action.ActionName.UPDATE_SETTING.configName, "rgb(0, 0, 0)", null, it, null, null, null,
                                            null, null,
                                            null, null, null, null, null, it, null)
                                    val state = makeDefaultState(forceClearItem, null, 1)
                                    val action = PSConfigAction()
                                    action.name = Action.ActionName.UPDATE_SETTING.configName
                                    action.args = HashMap()
                                    action.args["CUSTOM_ACTION_NAME"] = "editionStorage"
                                    // Values are found through the label's position via indexOf,
                                    // so a repeated label gets the value at its first position;
                                    // the values array has to be at least as long as the labels.
                                    action.args["VALUE"] = forceClearTimesInt[forceClearTimesLabel.indexOf(it)]
                                    state.action = action
                                    editionStorageItems.add(forceClearItem)
                                }

                                editionStorageItems.trimToSize()
                                editionStorageItems
                            }

                            // The edition storage entry opens a custom menu with CUSTOM_VIEW
                            // editionStorage and holds the resource options as its items.
                            val forceClearItem = ToolbarItem(Action.ActionName.OPEN_CUSTOM_MENU.configName, "rgb(0, 0, 0)", null, "Edition Storage", null, null, null,
                                    null, subGroupItems,
                                    null, null, null, null, null, "Edition Storage", null)
                            val state = makeDefaultState(forceClearItem, null, 1)
                            val action = PSConfigAction()
                            action.name = Action.ActionName.OPEN_CUSTOM_MENU.configName
                            action.args = HashMap()
                            action.args["CUSTOM_VIEW"] = "editionStorage"
                            state.action = action
                            menuItems.add(forceClearItem)

                            // The last entry runs the deleteAllData custom action, the same one
                            // makeActionForState maps that action name to.
                            val menuItem3 = ToolbarItem(Action.ActionName.CUSTOM_ACTION.configName,"rgb(0, 0, 0)",null,"Delete all data",null,null,null,null,
                                null,null,null,null,null,null, null, null)
                            val menuItemState3 = makeDefaultState(menuItem3,null, 2)
                            val action3 = PSConfigAction()
                            action3.name = Action.ActionName.CUSTOM_ACTION.configName
                            action3.args = HashMap()
                            action3.args["CUSTOM_ACTION_NAME"] = "deleteAllData"
                            menuItemState3.action = action3
                            menuItems.add(menuItem3)
                        }

                    }
                    "radioItem" ->{
                        // Radio items without an action default to login, while login items always
                        // use it.
                        if (TextUtils.isEmpty(actionName))
                            actionName = "login"
                    }
                    "login" ->{
                        actionName = "login"
                    }
                }

                // The arguments are positional. Text comes from the item's text field, then the
                // subgroup name, then an empty string; colour defaults to rgb black when missing.
                val toolbarItem = ToolbarItem(
                        actionName,
                        itemObj.optString("color", "rgb(0, 0, 0)"),
                        getFontParser().parseFont(itemObj.optJSONObject("font")),
                        itemObj.optString("text", text ?: ""),
                        itemObj.optBoolean("availablePhone"),
                        parseSize(itemObj.optJSONObject("size")),
                        parseHideOn(itemObj.optJSONArray("hideOn")),
                        itemObj.optString("tintColor"),
                        items,
                        itemObj.optString("value"),
                        itemObj.optString("iconUrl"),
                        itemObj.optBoolean("isButton"),
                        itemObj.optString("backgroundcolor"),
                        parsePaddingConfig(itemObj.optJSONObject("padding")),
                        itemObj.optString("subText"),
                        itemObj.optBoolean("overflow"))
                toolbarItem.type = type
                // A random GUID is made on each parse, so the same JSON gives a different id every
                // time it is parsed.
                toolbarItem.guid = UUID.randomUUID().toString()
                // Custom states start as an empty map before the JSON states are added.
                toolbarItem.setCustomStates(HashMap())

                // Parsed states are split: custom ones are stored under their own key, the rest
                // under the ITEM_STATE named by the upper-cased key.
                itemObj.optJSONObject("states")?.let { statesObj ->
                    val psConfigItemStates = getItemStatesParser().parse(statesObj)

                    // The states are used only when the parser returns a HashMap; any other map
                    // type is ignored.
                    if (psConfigItemStates is HashMap<String, PSConfigItemState>) {
                        for ((key, value) in psConfigItemStates)
                        {
                            try{
                                if(value.isCustom)
                                {
                                    toolbarItem.addCustomState(key,value)
                                }
                                else
                                {
                                    // valueOf throws for a key that is not an ITEM_STATE name; the
                                    // per-entry catch reports it and drops only that state.
                                    val state = ITEM_STATE.valueOf(key.uppercase(Locale.getDefault()))

                                     //Only Apply Brandcolour to Active State
                                    if (!TextUtils.isEmpty(brandColour) && state == ITEM_STATE.ACTIVE)
                                    {
                                        // The brand colour replaces the background of the active
                                        // state only, overriding any colour set in the JSON.
                                        val colour = ColourUtils.parseColour(brandColour)
                                        value.backgroundColor = colour
                                    }

                                    toolbarItem.getItemStates()?.put(state, value)
                                }

                            }catch (ex: Throwable)
                            {
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
                            }
                        }
                    }
                }

                var defaultState = toolbarItem.getState(ITEM_STATE.DEFAULT)
                if (defaultState == null) {
                    // Without a default state in the JSON, one is made from the item, its padding
                    // and its array position.
                    defaultState = makeDefaultState(toolbarItem,itemPadding, index)
                }

                // The default state gets its click action before the custom copy below is cloned,
                // so the copy starts with that action.
                makeActionForState(toolbarItem, defaultState)

                //Items shown only when a section article is selected get a custom state
                (itemObj.optString("state"))?.let {
                    // ShowWhenSectionArticleSelected adds a custom state under that key, copied
                    // from the default state, and disables the default state.
                    if(!TextUtils.isEmpty(it) && it == "ShowWhenSectionArticleSelected")
                    {
                        val cloned = defaultState.clone()
                        cloned.isCustom = true
                        toolbarItem.addCustomState(it,cloned)

                        defaultState.enabled = false
                    }
                }

                //If an active state is set, build its action too
                val selectedState = toolbarItem.getState(ITEM_STATE.ACTIVE)
                // An active state given in the JSON gets its action built the same way as the
                // default state.
                if (selectedState != null) {
                    makeActionForState(toolbarItem, selectedState)
                }

                // Both states are read before the cases below, so their null checks see only
                // states that came from the JSON or were added during state parsing.
                val deselectedState = toolbarItem.getState(ITEM_STATE.INACTIVE)

                //BOOKMARK EXCEPTION
                if (toolbarItem.getActionKey() == "Bookmark") {
                    // Bookmark items without an active state get a copy of the default whose
                    // action removes the bookmark and whose icon is bookmark_active_icon.
                    if (selectedState == null) {
                        val activeState = defaultState.clone()

                        val action = PSConfigAction()
                        action.name = Action.ActionName.REMOVE_BOOKMARK.configName
                        activeState.action = action
                        activeState.url = "bookmark_active_icon"

                        toolbarItem.getItemStates()?.put(ITEM_STATE.ACTIVE, activeState)
                    }
                } else
                //LOGIN EXCEPTION
                    if (toolbarItem.getActionKey() == "login") {
                    // Login items get an active copy labelled Log Out and, if missing, a disabled
                    // inactive copy.
                    if (selectedState == null) {
                        val activeState = defaultState.clone()
                        activeState.label =  "Log Out"
                        // When the default action came from the login branch of makeActionForState
                        // its VALUE was login; the copy's VALUE is set to logout.
                        activeState.action.args["VALUE"] = "logout"
                        toolbarItem.getItemStates()?.put(ITEM_STATE.ACTIVE, activeState)
                    }

                    if (deselectedState == null) {
                        val inactiveState = defaultState.clone()
                        inactiveState.enabled = false

                        toolbarItem.getItemStates()?.put(ITEM_STATE.INACTIVE, inactiveState)
                    }

                    // Subscription is checked before login, so a subscribed user starts on the
                    // disabled inactive state even when logged in; a logged-in user without a
                    // subscription starts on the active Log Out state.
                    if (ReaderManagerInstance.getInstance().securityManager.hasSubscription()) {
                        toolbarItem.setCurrentState(ITEM_STATE.INACTIVE)
                    } else if (ReaderManagerInstance.getInstance().securityManager.isLoggedIn()) {
                        toolbarItem.setCurrentState(ITEM_STATE.ACTIVE)
                    }
                } else
                //REGISTER TOGGLE
                    if (toolbarItem.getActionKey() == "registerAccount") {
                    // registerAccount items get an active copy labelled Unregister Account, which
                    // becomes the current state when the user is registered.
                    if (selectedState == null) {
                        val activeState = defaultState.clone()
                        activeState.label = "Unregister Account"

                        toolbarItem.getItemStates()?.put(ITEM_STATE.ACTIVE, activeState)
                    }

                    if (ReaderManagerInstance.getInstance().securityManager.isRegistered()) {
                        toolbarItem.setCurrentState(ITEM_STATE.ACTIVE)
                    }
                } else
                //TEXT SIZE TOGGLE
                    if (toolbarItem.getActionKey() == "toggleTextSize") {
                    // Text resize items without an active state get a copy with the font adjuster
                    // action, an active icon, a blue background and a white tint.
                    if (selectedState == null) {
                        val activeState = defaultState.clone()

                        val action = PSConfigAction()
                        action.name = Action.ActionName.FONT_ADJUSTER.configName
                        activeState.action = action
                        activeState.url = "ic_active_textresize"
                        activeState.backgroundColor = Color.BLUE
                        activeState.tintColor = Color.WHITE

                        toolbarItem.getItemStates()?.put(ITEM_STATE.ACTIVE, activeState)
                    }
                }

                //Build actions for the custom states
                val subGroups = toolbarItem.getCustomStates()
                // Each custom state, including a copy made above, gets its action built from the
                // item; the loop key is not used.
                if (subGroups != null)
                {
                    for ((key, value) in subGroups)
                    {
                        makeActionForState(toolbarItem, value)
                    }
                }

                // Items whose current state was not set by the login or register logic start on
                // the default state.
                if(toolbarItem.getCurrentState() == null)
                    toolbarItem.setCurrentState(ITEM_STATE.DEFAULT)

                return toolbarItem
            }catch (throwable : Exception)
            {
                // Only Exception is caught here; the item is reported and null is returned, which
                // parseToolbarItems leaves out.
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName,throwable))
            }
        return null
    }

    /**
     * Turns a JSON array into items, returning null for a null or empty array; entries that are
     * not objects or that fail to parse are left out.
     */
    override fun parseToolbarItems(
        node: JSONArray?,
        itemPadding: Padding?,
        brandColour: String?
    ): List<ToolbarItem>? {
        node?.let {
            try{
                val toolbarItemsArrayLength = node.length()

                if (toolbarItemsArrayLength > 0) {
                    val toolbarItems = ArrayList<ToolbarItem>()

                    for (index in 0 until toolbarItemsArrayLength) {
                        val toolbarItemObj = node.optJSONObject(index)

                        if (toolbarItemObj != null) {
                            // The index passed is the JSON position, counting skipped entries, and
                            // becomes the default-state index for items without one.
                            parseToolbarItem(index,toolbarItemObj, itemPadding, brandColour)?.let {
                                toolbarItems.add(it)
                            }
                        }
                    }

                    // Skipped entries can leave spare capacity, which trimToSize drops.
                    toolbarItems.trimToSize()

                    return toolbarItems
                }
            }catch (throwable : Throwable)
            {
                // An error escaping the per-item parsing loses the whole list: it is reported and
                // null is returned.
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName,throwable))
            }
        }
        return null
    }



}
