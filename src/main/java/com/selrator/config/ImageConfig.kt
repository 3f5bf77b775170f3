/*
 * Holds the width and height of one image size, both zero until the config sets them.
 */
package com.selrator.config

/**
 * One image size the image service can deliver; the app asks for the one closest to its screen
 * (see AppConfig.getClosestScreenConfig).
 */
class ImageConfig {
    var imgWidth: Int = 0
    var imgHeight: Int = 0
}
