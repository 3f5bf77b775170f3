package com.evrerel.flagship.features.sections

import com.evrerel.flagship.features.sections.model.Tracking

/** A front fragment as its host sees it: scrolls to top, gives its ad node, file name and tracking. */
interface FragmentTitle {
    fun scrollToTop()

    fun getCommercialNodeForList(): String?

    fun getJsonFileName(): String?

    fun getTracking(): Tracking?
}
