/*
 * Receives the store's update info and decides whether to start an immediate in-app update; kind 0
 * is the check at launch, and any other kind is the check on resume.
 */
package com.selrator

import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Answers the store's update check of the main screen with an immediate (blocking) update. Kind 0
 * (on create) starts it when an update is out; kind 1 (on resume) starts it again when one was
 * begun and left. Cancelling it closes the main screen (see onActivityResult).
 */
class AppUpdateInfoListener(
    private val activity: BaseMainActivity,
    private val appUpdateManager: AppUpdateManager,
    private val kind: Int
) : OnSuccessListener<AppUpdateInfo> {

    override fun onSuccess(info: AppUpdateInfo) {
        val availability = info.updateAvailability()
        val start = when (kind) {
            // Kind 0 needs both an available update and permission for the immediate type; every
            // other kind only asks whether a developer-triggered update is already in progress.
            0 -> availability == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            else -> availability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
        }
        if (start) {
            // activityRequestCode must be set by now, or the !! throws NullPointerException; the
            // update's result returns to the activity under that request code.
            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, activity.activityRequestCode!!)
        }
    }
}
