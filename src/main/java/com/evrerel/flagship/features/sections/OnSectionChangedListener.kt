package com.evrerel.flagship.features.sections

/** Told when a section front shows a page: its title and ad unit node. */
interface OnSectionChangedListener {
    fun onSectionChanged(title: String?, commercialNode: String?)
}
