/*
 * Builds the download settings list. It has two toggle rows, whose starting checked state is read
 * from the boolean preferences allowDownloadsOnCellular and allowAutoDownload, followed by a plain
 * download cleanup row. Each toggle row gets its own listener built with this fragment. If adding
 * rows fails part way, the error is reported and the rows added so far are still returned; null is
 * returned only if the outer block fails.
 */
package com.sollario.readerui.fragment.settings

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.SettingItem
import com.sollario.readerui.fragment.SettingsFragment
import com.spreedinc.providers.talrotia.ladailynews.R

import java.util.ArrayList

open class DownloadSettingsFragment : SettingsFragment() {

    companion object {}


    //region Settings fetch
    final override fun getSettingsItems(): ArrayList<SettingItem>? {
        return try {
            val items = ArrayList<SettingItem>()
            try {

                // Toggle rows pass showVerticalArrow = false and a toggle listener. The cleanup
                // row below passes neither, so it gets createSettingItem's defaults for those.
                items.addAllNonEmpty(createSettingItem(id = R.id.ps_settings_allowDownloadOnCellular,
                    titleRes = R.string.ps_settings_allowCellular,
                    showVerticalArrow = false,
                    defaultChecked = getPreferenceBoolean("allowDownloadsOnCellular"),
                    onVerticalToggleAction = CellularDownloadListener(this)))

                items.addAllNonEmpty(createSettingItem(id = R.id.ps_settings_autoDownload,
                    titleRes = R.string.ps_settings_enableAutoDownload,
                    showVerticalArrow = false,
                    defaultChecked = getPreferenceBoolean("allowAutoDownload"),
                    onVerticalToggleAction = AutoDownloadListener(this)))

                items.addAllNonEmpty(createSettingItem(id = R.id.ps_settings_downloadCleanup,
                    titleRes = R.string.ps_settings_downloadCleanup))


                // Frees spare capacity, since no more rows are added after these three.
                items.trimToSize()
            } catch (t: Throwable) {
                val ce = ContentException(ContentException.Reason.EXCEPTION, "DownloadSettingsFragment")
                ce.internalException = t
                NewsstandManager.reportException(ce)
            }
            items
        } catch (error: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "DownloadSettingsFragment")
            exception.internalException = error
            NewsstandManager.reportException(exception)
            null
        }
    }
    //endregion
}
