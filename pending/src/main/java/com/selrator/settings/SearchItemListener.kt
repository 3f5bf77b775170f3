package com.selrator.settings

import android.app.Activity
import com.selrator.sync.SyncStatus
import rx.functions.Action1

/**
 * Follows the offline sync for the "Download now" row of the settings built from config: "in
 * progress" while a download runs, the time of the last download otherwise.
 */
class SearchItemListener(
    private val activity: Activity,
    private val fragment: BaseSettingsFragment,
    private val observer: UserPreferencesObserver,
    private val preference: WlPreference
) : Action1<Any?> {
    override fun call(status: Any?) {
        if (activity.isFinishing || !fragment.isAdded) return
        fragment.updateLastSyncSummary(activity, preference, (status as? SyncStatus)?.isInProgress == true)
    }
}
