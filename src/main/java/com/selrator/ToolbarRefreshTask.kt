/*
 * The task can run at any later time; the identity check drops it when the activity is finishing
 * or another fragment has become current.
 */
package com.selrator

import androidx.fragment.app.Fragment

/**
 * Rebuilds the main screen's toolbar menu once a fragment change has been handled, while that
 * fragment is still the one shown (a later change has its own refresh).
 */
class ToolbarRefreshTask(private val activity: BaseMainActivity, private val fragment: Fragment) : Runnable {

    override fun run() {
        if (!activity.isFinishing && activity.currentFragment === fragment) {
            activity.supportInvalidateOptionsMenu()
        }
    }
}
