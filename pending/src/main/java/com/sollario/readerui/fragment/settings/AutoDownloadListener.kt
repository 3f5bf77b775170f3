package com.sollario.readerui.fragment.settings

import android.content.Context
import com.sollario.readerui.fragment.SettingsFragment

/** The automatic-downloads switch: stores the choice (newsstandSettingsFile, allowAutoDownload). */
class AutoDownloadListener(private val fragment: SettingsFragment) : (Any?) -> Unit {
    override fun invoke(checked: Any?) {
        fragment.activity?.getSharedPreferences("newsstandSettingsFile", Context.MODE_PRIVATE)
            ?.edit()?.putBoolean("allowAutoDownload", checked == true)?.apply()
    }
}
