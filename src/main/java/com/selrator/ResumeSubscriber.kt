/*
 * Each emitted fragment, which may be null, becomes the activity's current fragment, and the menu
 * is rebuilt for it.
 */
package com.selrator

import androidx.fragment.app.Fragment
import rx.functions.Action1

/** Follows the main screen's content while it is in front: tabs and toolbar go with the new fragment. */
class ResumeSubscriber(private val activity: BaseMainActivity) : Action1<Fragment?> {

    override fun call(fragment: Fragment?) {
        // the old fragment's tabs are no longer followed
        activity.sectionsSubscriptions?.unsubscribe()
        // This runs after the unsubscribe, so the old fragment's titles cannot arrive once the new
        // fragment is current.
        activity.updateCurrentFragment(fragment)
        activity.supportInvalidateOptionsMenu()
    }
}
