package com.evrerel.flagship.features.sections

/** Told when a section front shows a page: its title and ad unit node. */
interface OnSectionChangedListener {
    /** By default the host's footer ad (when it has one) goes to the page's ad unit node. */
    fun onSectionChanged(title: String?, commercialNode: String?) {
        (this as? FooterAdProvider)?.onFooterAdChanged(title, commercialNode)
    }
}
