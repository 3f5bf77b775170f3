/*
 * Dispatches clicks for a FeedEditionPublication by the action fixed at construction. The edition
 * action resolves the tapped item from the view's position tag and passes it, possibly null, to
 * loadHandleLoadEdition. Every other action turns on the swipe-refresh indicator and asks the
 * publication to refresh, reporting failures through NewsstandManager.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.view.View
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.NewsstandManager
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Handles edition clicks and pull-to-refresh for a FeedEditionPublication
 */
class FeedPublicationClickListener(private val publication: FeedEditionPublication, private val action: Int) : View.OnClickListener {
    override fun onClick(p0: View) {
        when (action) {
            TASK_EDITION_CLICKED -> {
                //Get item position
                val railPosition = p0.getTag(R.id.tag_metaPosition) as Int

                // Get item
                val item = publication.adapter?.items?.get(railPosition) as IBrowsable?

                //Handle edition load
                publication.loadHandleLoadEdition(item)
            }
            else -> {
                //Request content
                try {
                    // The indicator is set before refreshContent so it shows during the refresh; a
                    // null swipeRefresh skips this but the refresh still runs.
                    publication.swipeRefresh?.isRefreshing = true
                    publication.refreshContent()
                } catch (e: Throwable) {
                    NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter").apply { setInternalException(e) })
                }
            }
        }
    }

    companion object {
        /**
         * Any value other than TASK_EDITION_CLICKED takes the refresh branch, not only
         * TASK_PULL_TO_REFRESH.
         */
        const val TASK_EDITION_CLICKED: Int = 0
        const val TASK_PULL_TO_REFRESH: Int = 1
    }
}
