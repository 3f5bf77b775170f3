/*
 * Builds the cache settings list with two rows, soft delete and hard delete. A tap on either row
 * opens a confirmation dialog and hands it the matching delete action. The tapped row's position
 * comes from the view tag and is looked up in the adapter's items; the item id then picks the
 * dialog. Errors at each level are wrapped and reported, never rethrown.
 */
package com.sollario.readerui.fragment.settings

import android.view.View

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.SettingItem
import com.sollario.readerui.fragment.SettingsFragment
import com.spreedinc.providers.talrotia.ladailynews.R

import java.util.ArrayList

open class CacheSettingsFragment : SettingsFragment() {

    companion object {}

    //region Settings fetch
    final override fun getSettingsItems(): ArrayList<SettingItem>? {
        // If building stops part way, the rows added so far are still returned, so a caller may
        // get fewer than two items. Null comes back only if the outer block itself fails.
        return try {
            val items = ArrayList<SettingItem>()
            try {

                items.addAllNonEmpty(createSettingItem(id = R.id.ps_settings_softDeleteCache,
                    titleRes = R.string.ps_settings_softDeleteCache))

                items.addAllNonEmpty(createSettingItem(id = R.id.ps_settings_hardDeleteCache,
                    titleRes = R.string.ps_settings_hardDeleteCache))

                // Shrinks the backing array to the item count, since nothing more is added here.
                items.trimToSize()
            } catch (t: Throwable) {
                val ce = ContentException(ContentException.Reason.EXCEPTION, "CacheSettingsFragment")
                ce.internalException = t
                NewsstandManager.reportException(ce)
            }
            items
        } catch (error: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "CacheSettingsFragment")
            exception.internalException = error
            NewsstandManager.reportException(exception)
            null
        }
    }
    //endregion


    //region Clicks
    final override fun onSettingClick(view: View?) {
        try {
            val position = view?.getTag(R.id.tag_metaPosition)
            // The is-check rejects a missing or non-Int tag, and -1 marks a row with no position.
            // An index past the end of the items still throws and ends up in the outer catch.
            if(position is Int && position != -1) {
                val item = adapter?.items?.get(position) as SettingItem?

                if(item != null) {
                    // Ids other than the two cache rows fall through and do nothing.
                    when(item.id) {
                        R.id.ps_settings_softDeleteCache -> {
                            try {
                                // The delete is not run here. SoftDeleteCacheAction is only passed
                                // to the dialog as its onConfirm argument.
                                showConfirmDialog(title = R.string.ps_settings_softDelete, message = R.string.ps_settings_softDelete_message, onConfirm = SoftDeleteCacheAction)
                            } catch (t: Throwable) {
                                val ce = ContentException(ContentException.Reason.EXCEPTION, "CacheSettingsFragment")
                                ce.internalException = t
                                NewsstandManager.reportException(ce)
                            }
                        }
                        R.id.ps_settings_hardDeleteCache -> {
                            try {
                                showConfirmDialog(title = R.string.ps_settings_hardDelete_title, message = R.string.ps_settings_hardDelete_message, onConfirm = HardDeleteCacheAction)
                            } catch (t: Throwable) {
                                val ce = ContentException(ContentException.Reason.EXCEPTION, "CacheSettingsFragment")
                                ce.internalException = t
                                NewsstandManager.reportException(ce)
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, "CacheSettingsFragment")
            ce.internalException = t
            NewsstandManager.reportException(ce)
        }
    }
    //endregion
}
