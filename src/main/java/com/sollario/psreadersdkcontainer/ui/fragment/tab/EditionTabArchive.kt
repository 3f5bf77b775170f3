/*
 * Hosts a tabbed pager of publication pages for the e-newspaper tab, building each page fragment
 * from a PublicationModel. Three property aliases map tab-styling names onto the base fragment's
 * darkMode, altTextColor and primaryColor. Callers set publicationModels and then call
 * loadEditions. That hands the list to the base fragment and, if one exists, to the pager adapter.
 * The adapter's getItem then delegates each page to createPublicationFragment.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.tab

import android.os.Bundle
import androidx.fragment.app.Fragment
import callback.EditionCallback
import com.sollario.psreadersdkcontainer.ui.fragment.publication.FeedEditionPublicationGroup
import com.sollario.psreadersdkcontainer.ui.fragment.publication.FeedEditionSinglePublicationFragment
import com.sollario.psreadersdkcontainer.ui.fragment.publication.ReplicaEditionPublication
import com.sollario.psreadersdkcontainer.ui.fragment.publication.ReplicaPublicationGroup
import com.sollario.readerui.component.adapter.PublicationPagerAdapter
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.fragment.MultiPublicationFragment

/**
 * The e-newspaper tab's editions: one page per publication of the config, titled by its name, in
 * a pager under tabs: a replica publication's editions, a feed's editions, or a group's (kiosk)
 * latest editions of its replica or feed publications. Feed editions picked here go to the
 * editionCallback (the main screen opens them).
 */
class EditionTabArchive : MultiPublicationFragment() {

    /** Shown inside the e-newspaper tab: the selected publication is marked by its tab button. */
    var isTabMode: Boolean
        get() = darkMode
        set(value) {
            // Stored in the base fragment's darkMode; reading the property returns that same
            // value.
            darkMode = value
        }

    /** The selected tab's text colour. */
    var textColorDark: String?
        get() = altTextColor
        set(value) {
            altTextColor = value
        }

    /** The selected tab's indicator (or button) colour. */
    var indicatorColor: String?
        get() = primaryColor
        set(value) {
            primaryColor = value
        }

    var editionCallback: EditionCallback? = null
    var publicationModels: ArrayList<PublicationModel>? = null

    /** Takes the publication models as the pages (shown once the reader is ready). */
    fun loadEditions() {
        // Both receive the same list. A null list leaves the adapter with an empty page list
        // rather than null.
        publicationList = publicationModels
        (viewPager?.adapter as? PublicationPagerAdapter)?.publications = publicationModels.orEmpty()
    }

    override fun createPagerAdapter(): PublicationPagerAdapter = object : PublicationPagerAdapter(childFragmentManager) {
        // Replaces the adapter's default SinglePublicationFragment page with the type-based choice
        // in createPublicationFragment.
        override fun getItem(position: Int): Fragment = createPublicationFragment(publications[position])
    }

    companion object {
        /** The page of a publication: a group (kiosk) of feeds or of replicas, a feed, or a replica publication. */
        @JvmStatic
        fun createPublicationFragment(model: PublicationModel): Fragment = when {
            // Checked first, so a kiosk holding at least one feed becomes a feed group even if it
            // also holds replicas. A kiosk whose publications are null falls through to the next
            // case.
            model.type == "kiosk" && model.publications?.any { it.type == "feed" } == true ->
                FeedEditionPublicationGroup().also { it.publication = model }
            model.type == "kiosk" -> ReplicaPublicationGroup().also { it.publication = model }
            else -> (if (model.type == "feed") FeedEditionSinglePublicationFragment() else ReplicaEditionPublication()).apply {
                arguments = Bundle().apply {
                    // Unlike the pages built by PublicationPagerAdapter, these also carry
                    // args_use_grid set to true.
                    putBoolean("args_use_grid", true)
                    putString("pub_guid", model.publicationGuid)
                    putString("pub_named", model.name)
                }
            }
        }
    }
}
