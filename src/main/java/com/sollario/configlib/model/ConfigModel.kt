package com.sollario.configlib.model

import org.json.JSONObject

/**
 * The e-newspaper config as parsed: the app section, the edition rules handed to the engine, and
 * the toolbars (the home toolbar and the reader's header and footer).
 */
class ConfigModel(
    var app: App? = null,
    var toolbar: Toolbar? = null,
    var headerToolbar: Toolbar? = null,
    var footerToolbar: Toolbar? = null,
    var editionRules: JSONObject? = null,
    var applicationGuid: String? = null,
    var archives: List<Archive>? = null,
    var header: Toolbar? = null,
    var settings: Settings? = null,
    var subscriptions: Subscriptions? = null,
    var appStyle: AppStyle? = null,
    /** The e-newspaper screen's tabs, as config items. */
    var tabs: List<ToolbarItem>? = null
)
