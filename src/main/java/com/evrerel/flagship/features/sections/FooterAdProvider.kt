package com.evrerel.flagship.features.sections

/** Host with a footer ad that follows the section shown. */
interface FooterAdProvider {
    fun onFooterAdChanged(type: String?, adSlotId: String?)
}
