/*
 * A broadcast receiver that clears the main screen's back stack when told, unless the screen is
 * finishing or its fragment state is already saved.
 */
package com.selrator

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Told when the sections change (new sections config): screens opened from the old sections are
 * dropped from the main screen's back stack.
 */
class BackStackReceiver(private val activity: BaseMainActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The fragment manager allows no back-stack change once its state is saved, so a broadcast
        // arriving then is dropped, not deferred.
        if (!activity.isFinishing && !activity.supportFragmentManager.isStateSaved) {
            activity.clearBackStack()
        }
    }
}
