/*
 * Holds one breakpoint, whose fields start at 0 and null until filled from the config's screen
 * size list.
 */
package com.selrator.config

import com.evrerel.flagship.features.sections.model.ScreenSize

/**
 * One screen size breakpoint: devices narrower than [width] (inches) get [screenSize].
 */
class ScreenSizeInfo {
    var width: Float = 0f
    var screenSize: ScreenSize? = null
}
