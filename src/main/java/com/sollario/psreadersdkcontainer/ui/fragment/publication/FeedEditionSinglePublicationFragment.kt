/*
 * Swaps in FeedEditionPublication as the content pane. Once the newsstand manager is ready, it
 * calls loadContent with nulls instead of waiting on publication groups.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import com.sollario.readerui.fragment.SinglePublicationFragment
import com.sollario.readerui.fragment.UIBaseFragment

/**
 * One feed publication, named by the arguments (pub_guid, pub_named): its editions come from the
 * feed (FeedEditionPublication), so the newsstand manager loads nothing and the pane shows at once.
 */
class FeedEditionSinglePublicationFragment : SinglePublicationFragment() {

    override fun createContentFragment(): UIBaseFragment<*, *> = FeedEditionPublication()

    override fun newsstandManagerReady() {
        // Nulls are passed because the pane fetches its editions itself.
        loadContent(null, null)
    }

    /** The pane loads the feed's editions (again). */
    override fun refreshGroupContent() {
        (contentFragment as? FeedEditionPublication)?.refreshContent()
    }
}
