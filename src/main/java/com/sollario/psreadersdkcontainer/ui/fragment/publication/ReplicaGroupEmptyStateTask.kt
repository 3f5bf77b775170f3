/*
 * Applies one of four view changes to a replica-group fragment, chosen by a mode fixed at
 * construction; as a Runnable it can be posted to run later. Mode 0 shows the content flipper
 * child, 1 hides the empty-state container, 2 flips to child 1, and other values rebuild the
 * empty-state layout.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R

class ReplicaGroupEmptyStateTask(
    private val fragment: ReplicaGroupPublicationFragment,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                Log.d("ReplicaGroupPublicationFragment", "hideNoItems - setting ViewFlipper to child 0 (content)")
                fragment.contentFlipper?.displayedChild = 0
            }
            1 -> fragment.noContentView?.visibility = View.GONE
            2 -> fragment.contentFlipper?.displayedChild = 1
            else -> {
                try {
                    fragment.noContentView?.removeAllViews()
                    // Passing the container as root attaches the inflated layout and returns the
                    // container, so the image lookup below searches the container; which layout is
                    // used depends on network reachability at run time.
                    val noItemsView = if (!NetworkUtils.isNetworkAvailable(fragment.context)) {
                        LayoutInflater.from(fragment.context).inflate(R.layout.ps_item_nointernet, fragment.noContentView)
                    } else {
                        LayoutInflater.from(fragment.context).inflate(R.layout.ps_item_noitems, fragment.noContentView)
                    }
                    val imageView = noItemsView.findViewById<View>(R.id.imageView)
                    imageView?.setOnClickListener(ReplicaGroupItemClickListener(fragment, 1))
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        }
    }
}
