package com.selrator

/** Host of the sections menu: opens the section picked there (its id and title). */
interface SectionsActivity {
    fun onSectionClicked(id: String, title: String)
}
