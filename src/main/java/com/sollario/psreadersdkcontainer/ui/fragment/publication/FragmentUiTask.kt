/*
 * Runnable that carries one UI change for a FeedEditionGroupPublicationFragment, chosen by its
 * action code, so it can be posted to run later. Codes attach the adapter, switch the content
 * flipper to child 0 or child 1, or hide the no-content view. Any other code rebuilds the
 * no-content view: it clears it, inflates either the no-internet or the no-items layout depending
 * on NetworkUtils, and attaches a settings-action listener to that layout's image.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.view.LayoutInflater
import android.view.View
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.NewsstandManager
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Class for UI state management
 */
class FragmentUiTask(private val fragment: FeedEditionGroupPublicationFragment, private val action: Int) : Runnable {

    override fun run() {
        when (action) {
            TASK_SET_ADAPTER -> {
                try {
                    // Adapter failures are reported to NewsstandManager, unlike the empty-view
                    // branch, which only prints them.
                    fragment.recyclerView?.adapter = fragment.adapter
                } catch (e: Throwable) {
                    NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "FeedEditionGroupFrag").apply { setInternalException(e) })
                }
            }
            TASK_SHOW_EMPTYVIEW_SKELETON -> {
                fragment.contentFlipper?.displayedChild = 0
            }
            TASK_HIDE_EMPTYVIEW_SKELETON -> {
                fragment.noContentView?.visibility = View.GONE
            }
            TASK_TOGGLE_VIEW -> {
                fragment.contentFlipper?.displayedChild = 1
            }
            else -> {
                try {
                    fragment.apply {
                        // Clearing first keeps repeated runs from stacking layouts, since each
                        // inflate below attaches to noContentView.
                        noContentView?.removeAllViews()
                        val data: View? = if (!NetworkUtils.isInternetActive(context)) {
                            val inflater: LayoutInflater = LayoutInflater.from(fragment.context)
                            // With a non-null root, inflate attaches the layout and returns the
                            // root itself, so findViewById searches the whole container; with a
                            // null root it returns the detached layout.
                            val no_items = inflater.inflate(R.layout.ps_item_nointernet, noContentView)
                            no_items.findViewById(R.id.imageView)
                        } else {
                            val inflater: LayoutInflater = LayoutInflater.from(fragment.context)
                            val no_items = inflater.inflate(R.layout.ps_item_noitems, noContentView)
                            no_items.findViewById(R.id.imageView)
                        }
                        // If the layout has no imageView, data is null and no listener is
                        // attached.
                        data?.setOnClickListener(EditionClickListener(fragment, EditionClickListener.TASK_SETTINGS_CLICKED))
                    }

                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        const val TASK_SET_ADAPTER: Int = 0
        const val TASK_SHOW_EMPTYVIEW_SKELETON: Int = 1
        const val TASK_HIDE_EMPTYVIEW_SKELETON: Int = 2
        const val TASK_TOGGLE_VIEW: Int = 3
        /**
         * TASK_OPEN_EMPTY_VIEW has no branch of its own and runs through else, as does any
         * unlisted code.
         */
        const val TASK_OPEN_EMPTY_VIEW: Int = 4
    }
}
