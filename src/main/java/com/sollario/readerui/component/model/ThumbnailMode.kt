/*
 * Lists the three ways a cover image fits its view; PublicationModel defaults to DEFAULT.
 */
package com.sollario.readerui.component.model

/**
 * How edition covers fill their image views: DEFAULT scales them as the adapter or view says,
 * TOP_CROP fills the view width and crops from the top, FLEXIBLE leaves the view as its layout set it.
 */
enum class ThumbnailMode {
    DEFAULT,
    TOP_CROP,
    FLEXIBLE
}
