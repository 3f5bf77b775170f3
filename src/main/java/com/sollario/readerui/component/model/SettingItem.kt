/*
 * Holds one settings row as mutable fields that the screen reads through derived properties. A row
 * counts as a toggle only when toggleAction is set, and has custom text only when action is set.
 */
package com.sollario.readerui.component.model

import com.sollario.reader_sdk.ReaderManagerInstance

/**
 * A row of a settings screen: its id, title and summary (string resources), whether it shows an
 * arrow or a divider, whether it is enabled, an optional switch (its state and what a change does)
 * and an optional text computed when the row is shown.
 */
class SettingItem {
    /**
     * title and summary hold string resource ids, and 0 means none; description returns null for a
     * summary of 0.
     */
    var id: Int = 0
    var title: Int = 0
    var summary: Int = 0
    var showArrow: Boolean = true
    var showDivider: Boolean = false
    var isChecked: Boolean = false
    var isEnabled: Boolean = true
    var toggleAction: ((Any?) -> Unit)? = null
    /**
     * A non-null value is what makes hasCustomText true and customTextProvider non-null.
     */
    var action: (() -> String)? = null

    val isToggle: Boolean
        get() = toggleAction != null

    val isToggleChecked: Boolean
        get() = isChecked

    val showNextIcon: Boolean
        get() = showArrow

    val hasCustomText: Boolean
        get() = action != null

    val customTextProvider: (() -> String)?
        get() = action

    /** The summary's text, or null when the row has none. */
    val description: CharSequence?
        get() = if (summary != 0) ReaderManagerInstance.getInstance()?.applicationContext?.getText(summary) else null
}
