/*
 * Shows one replica publication inside the base single-publication screen, hosting a
 * ReplicaPublicationFragment and using a ContainerNewsstandManager built from the Application.
 * Pull-to-refresh asks the manager to refresh. Once the manager is ready, the content fragment's
 * ready callback turns the spinner off.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sollario.psreadersdkcontainer.managers.ContainerNewsstandManager
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.fragment.SinglePublicationFragment
import com.sollario.readerui.fragment.UIBaseFragment
import com.spreedinc.providers.talrotia.ladailynews.R

class ReplicaEditionPublication : SinglePublicationFragment() {

    override fun createContentFragment() :UIBaseFragment<*, *> {
        return ReplicaPublicationFragment()
    }

    /**
     * Returns null while the fragment has no activity.
     */
    override fun createNewsstandManager(): NewsstandManager? {
        //Pass through the Application
        return activity?.application?.let { ContainerNewsstandManager(it) }
    }

    override fun newsstandManagerReady() {
        super.newsstandManagerReady()

        //Add listener to be notified of load for swiperefreshlayout.
        (contentFragment as? ReplicaPublicationFragment)?.let { fragment ->
            fragment.onReadyCallback = {
                swipeRefreshLayout?.isRefreshing = false
            }
        }
    }

    var swipeRefreshLayout: SwipeRefreshLayout? = null

    override fun doPostOnCreateView(restored: Boolean) {
        super.doPostOnCreateView(restored)

        swipeRefreshLayout = mRootView?.findViewById(R.id.ps_swipeRefreshLayout)
        // This lookup runs in doPostOnCreateView, so the spinner reference is null until the view
        // exists.
        swipeRefreshLayout?.setOnRefreshListener {
            manager?.refreshContent()
        }
    }

}
