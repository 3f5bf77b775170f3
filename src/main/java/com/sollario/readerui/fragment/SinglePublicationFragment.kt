/*
 * Shows one publication, picked through fragment arguments, inside a child container.
 * setupArguments builds a PublicationModel from the "pub_guid" and "pub_named" values, and
 * setupContent copies it into the shared NewsstandManager. When publications arrive,
 * onPublicationsLoaded records a GUID-to-name mapping with the reader manager for today's edition,
 * the other publications and the previous editions. It then hands the manager to a
 * RecycledPublicationFragment and swaps that fragment into the container. Every failure is caught
 * and reported as a ContentException, never rethrown.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.page.edition.pdf.PostRunnable
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.component.model.PublicationModel
import com.spreedinc.providers.talrotia.ladailynews.R

open class SinglePublicationFragment : BasePaperFragment() {
    override val editionId: Long?
        get() {
            return null
        }
    override val subtitle: String?
        get() {
            return null
        }
    override val layout: Int
        get() {
            return R.layout.ps_fragment_singlepublication
        }

    /**
     * Stays null until setupArguments finds "pub_guid". A missing or null guid or name is stored
     * as an empty string, and the type is always "replica".
     */
    var publication: PublicationModel? = null

    /**
     * Returns null while no publication has been set.
     */
    override fun getPublicationGuid(): String? {
        return publication?.publicationGuid
    }

    override fun createContentFragment(): UIBaseFragment<*, *> {
        return RecycledPublicationFragment()
    }

    /**
     * Copies the value publication holds at this moment, so the manager only sees the
     * argument-built model if setupArguments has already run. With no manager, the publication is
     * not passed on and nothing here retries.
     */
    override fun setupContent() {
        super.setupContent()
        if (manager != null) {
            manager!!.publicationModel = publication
        }
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        try {
            if (args != null) {
                // A key that is present but holds null still creates a model, with an empty guid.
                if (args.containsKey("pub_guid") == true) {
                    publication = PublicationModel(args.getString("pub_guid") ?: "",
                        args.getString("pub_named") ?: "",
                        "replica")
                }
            }
        } catch (e : Throwable){
            NewsstandManager.reportException(
                ContentException(ContentException.Reason.EXCEPTION, "TodaysPaperFragment", e))
        }
    }

    override fun shouldShowToolbar(): Boolean {
        return false
    }

    override fun onPublicationsLoaded(publicationGroup: PublicationGroup?, editionCounts: HashMap<Long, Int>?) {
        super.onPublicationsLoaded(publicationGroup, editionCounts)
        try {
            // Skips every step while the fragment is not added, so the child fragment manager is
            // not touched after detachment.
            if (isAdded == true) {
                //Map publication GUID to names dynamically
                if (publicationGroup?.todaysEdition != null) {
                    // If getInstance() returns null, the safe call skips the mapping without
                    // reporting anything.
                    ReaderManagerInstance.getInstance()
                        ?.mapPubGuidToPubName(
                            publicationGroup.todaysEdition!!.publicationId,
                            publicationGroup.todaysEdition!!.publicationName
                        )
                }
                if (publicationGroup?.otherPublications != null) {
                    for (pub in publicationGroup.otherPublications!!) {
                        ReaderManagerInstance.getInstance()
                            ?.mapPubGuidToPubName(
                                pub.publicationId,
                                pub.publicationName
                            )
                    }
                }

                if (publicationGroup?.previousEditions != null) {
                    for (pub in publicationGroup.previousEditions!!) {
                        ReaderManagerInstance.getInstance()
                            ?.mapPubGuidToPubName(
                                pub.publicationId,
                                pub.publicationName
                            )
                    }
                }
                // A null content fragment means the mappings are still recorded but nothing is
                // shown.
                val fragment = contentFragment
                if (fragment != null) {
                    try {
                        // The manager is set before the transaction, so the child already holds it
                        // when the fragment manager starts it.
                        fragment.manager = manager
                        val fm = childFragmentManager
                        val ft = fm.beginTransaction()
                        // replace removes whatever fragment is in the container first, so repeated
                        // loads swap the fragment rather than stack copies.
                        ft.replace(R.id.ps_singlePublication_fragmentTarget, fragment, "NewsstandFragmentTag")
                        ft.runOnCommit(PostRunnable(this, 9))
                        // commit() is asynchronous and throws if state was already saved. The
                        // inner catch reports that, and the outer catch still covers the mapping
                        // steps.
                        ft.commit()
                    } catch (e : Throwable){
                        NewsstandManager.reportException(
                            ContentException(ContentException.Reason.EXCEPTION, "TodaysPaperFragment", e))
                    }
                }
            }
        } catch (e : Throwable) {
            NewsstandManager.reportException(
                ContentException(ContentException.Reason.EXCEPTION, "TodaysPaperFragment", e))
        }
    }

    /**
     * Does nothing when the manager, its publicationGroup or the content fragment is null.
     * Otherwise it pushes the manager's current group to the child.
     */
    open fun refreshGroupContent() {
        try {
            if (manager?.publicationGroup != null) {
                contentFragment?.showPublicationGroup(manager!!.publicationGroup!!)
            }
        } catch (e: Throwable) {
            NewsstandManager.reportException(
                ContentException(ContentException.Reason.EXCEPTION, "TodaysPaperFragment", e))
        }
    }
}
