/*
 * The config may arrive off the main thread, so all the work is posted to the main thread.
 */
package com.selrator

import com.sollario.CustomSollaRioEditionFragment
import com.sollario.configlib.model.ConfigModel

/**
 * Told when the e-newspaper tab has its config: the tab gets its publications and is shown in the
 * main screen's content (without a config it shows as it is: empty). From the bottom tab
 * ([smoothScrollTabStrip]) its own tab strip also goes to the tab chosen last.
 */
class SollaRioLoadCallback(
    private val activity: BaseMainActivity,
    private val smoothScrollTabStrip: Boolean?,
    private val fragment: CustomSollaRioEditionFragment
) : TabTouchListener {

    override fun invoke(config: ConfigModel?) {
        activity.runOnUiThread {
            // A commit after the state is saved would throw, so a late config arriving at a
            // finishing, destroyed or saved activity is dropped.
            if (activity.isFinishing || activity.isDestroyed || activity.supportFragmentManager.isStateSaved) {
                return@runOnUiThread
            }
            fragment.I(config)
            // The content view must exist at this point; if it is null, the !! operator throws.
            activity.supportFragmentManager.beginTransaction()
                .replace(activity.contentView!!.id, fragment, null)
                .commit()
            if (smoothScrollTabStrip == true) {
                // Running the pending transaction now means the fragment's views exist before its
                // tab strip position is updated. This step is skipped when smoothScrollTabStrip is
                // false or null.
                activity.supportFragmentManager.executePendingTransactions()
                fragment.updateSelectedTabPosition()
            }
        }
    }
}
