package com.sollario

import callback.EditionCallback
import com.selrator.TabTouchListener
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.ConfigModel
import com.sollario.psreadersdkcontainer.ui.fragment.tab.SollaRioEditionFragment

/**
 * The main screen's e-newspaper tab: the editions and library tabs of SollaRioEditionFragment.
 * The main screen sets it up under the short names below: the tab colours (a, b, c, d), the
 * edition opener (k), the app code (m), the config instance (i), and I and G build the tab from a
 * config and load it.
 */
class CustomSollaRioEditionFragment : SollaRioEditionFragment() {

    var a: String?
        get() = textColor
        set(value) { textColor = value }

    var b: String?
        get() = textColorDark
        set(value) { textColorDark = value }

    var c: String?
        get() = backgroundColor
        set(value) { backgroundColor = value }

    var d: String?
        get() = indicatorColor
        set(value) { indicatorColor = value }

    var k: EditionCallback?
        get() = editionCallback
        set(value) { editionCallback = value }

    var m: String?
        get() = appCode
        set(value) { appCode = value }

    var i: ConfigInstance?
        get() = configInstance
        set(value) { configInstance = value }

    /** Builds the tab's publications from the config. */
    fun I(config: ConfigModel?) {
        buildPublications(config)
    }

    /** Loads the tab with the config (read from the app's files when null); the listener hears when it is done. */
    fun G(config: ConfigModel?, listener: TabTouchListener) {
        submitConfigLoad(config, listener)
    }
}
