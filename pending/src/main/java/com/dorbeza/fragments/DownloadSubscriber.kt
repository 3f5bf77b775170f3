package com.dorbeza.fragments

import android.content.Context
import android.preference.Preference
import android.util.Log
import com.selrator.sync.SyncStatus
import rx.Subscriber

/**
 * Follows the offline sync for the settings' "Download now" row: the row shows "in progress"
 * while a download runs and the time of the last download otherwise.
 */
class DownloadSubscriber(
    private val fragment: SettingsFragment,
    private val context: Context,
    private val preference: Preference?
) : Subscriber<Any?>() {

    override fun onNext(status: Any?) {
        if (preference != null && status is SyncStatus) {
            fragment.updateDownloadSummary(context, preference, status.isInProgress)
        }
    }

    override fun onError(e: Throwable) {
        Log.w("DownloadSubscriber", "sync status not followed", e)
    }

    override fun onCompleted() {}
}
