/*
 * Click handler for a replica-group fragment: mode 0 opens the edition at the clicked view's
 * position, and any other mode asks the fragment to refresh its content.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.view.View
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.spreedinc.providers.talrotia.ladailynews.R

class ReplicaGroupItemClickListener(
    private val fragment: ReplicaGroupPublicationFragment,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // The clicked view must carry an Int under this tag key, or the cast throws.
                val position = v.getTag(R.id.tag_metaPosition) as Int
                val edition = fragment.adapter?.items?.get(position) as ReaderEdition?
                fragment.openEdition(edition)
            }
            else -> fragment.refreshContent()
        }
    }
}
