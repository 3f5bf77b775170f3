/*
 * Holds a settings screen's rows, starting as an empty list rather than null.
 */
package com.selrator.config

import com.evrerel.android.commons.config.BaseConfig

/**
 * A settings screen's config: its rows, in order.
 */
class SettingsConfig : BaseConfig() {
    var settings: List<Setting> = emptyList()
}
