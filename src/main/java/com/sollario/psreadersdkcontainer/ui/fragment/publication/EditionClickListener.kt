/*
 * Turns a tap on an edition cell into navigation. For the edition action it reads the adapter
 * position from the view's tag and looks up that item in the fragment's adapter as a
 * PublishedEdition. It then launches FragmentHolderActivity set up to host
 * FeedEditionSinglePublicationFragment for that publication. Any failure while building or
 * starting the intent is reported through NewsstandManager rather than thrown.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.sollario.reader_sdk.activity.FragmentHolderActivity
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.NewsstandManager
import com.sollario.timessdk.data.model.PublishedEdition
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Handles edition clicks in a FeedEditionGroupPublicationFragment
 */
class EditionClickListener(private val fragment: FeedEditionGroupPublicationFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(it: View) {
        when (action) {
            TASK_EDITION_CLICKED -> {
                //Get item position
                val railPosition = it.getTag(R.id.tag_metaPosition) as Int

                // Get edition
                val item = fragment.adapter?.items?.get(railPosition) as PublishedEdition?

                try {
                    //Load the single publication fragment selected
                    val arguments = Bundle().apply {
                        // These arguments reach the hosted fragment through putExtras below; the
                        // guid and name come from the clicked edition.
                        putBoolean("add_back_btn", true)
                        putBoolean("arg_doubletap", false)
                        putBoolean("args_use_grid", true)
                        putString("pub_guid", item?.publicationGuid)
                        putString("pub_named", item?.name)
                    }
                    val goToPublication = Intent(fragment.activity, FragmentHolderActivity::class.java).apply {
                        // Falls back to an empty class name if qualifiedName is null.
                        putExtra("fragment_class", FeedEditionSinglePublicationFragment::class.qualifiedName ?: "")
                        putExtra("fragment_title", item?.name)
                        putExtras(arguments)
                    }

                    // Open the publication
                    fragment.startActivity(goToPublication)
                } catch (e: Throwable) {
                    NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment").apply { setInternalException(e) })
                }
            }
        }
    }

    companion object {
        /**
         * Action codes chosen through the constructor; onClick acts only on TASK_EDITION_CLICKED
         * and ignores any other value.
         */
        const val TASK_EDITION_CLICKED: Int = 0
        const val TASK_SETTINGS_CLICKED: Int = 1
    }
}
