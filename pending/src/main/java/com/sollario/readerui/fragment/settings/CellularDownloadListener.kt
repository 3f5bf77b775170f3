package com.sollario.readerui.fragment.settings

import com.sollario.readerui.fragment.SettingsFragment

/** The cellular-downloads switch: stores the choice (newsstandSettingsFile, allowDownloadsOnCellular). */
class CellularDownloadListener(private val fragment: SettingsFragment) : (Any?) -> Unit {
    override fun invoke(checked: Any?) {
        fragment.setAllowDownloadOnCellular(checked == true)
    }
}
