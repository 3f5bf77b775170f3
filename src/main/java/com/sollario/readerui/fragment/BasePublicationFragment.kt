/*
 * A base fragment for a list of one publication's editions that can be narrowed to a date, where
 * tapping an edition opens it after network and access checks. loadPublicationGroups registers a
 * manager page listener and calls setupAdapterDateFormats, which is the single place the list is
 * rebuilt. The date picker and refreshContent change the shared timestamp and selectedEdition,
 * then trigger that rebuild again. The pendingRefresh flag links a rebuild to the next onResume,
 * and the publication model and supplements flag are kept across recreation through the
 * saved-state Bundle.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.gson.Gson
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.misc.DatePickerSetting
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.ArchiveAdapter
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.util.DateUtils
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import java.text.ParseException
import java.util.TimeZone

/**
 * Subclasses provide the item and loading layouts that createAdapter passes to the ArchiveAdapter.
 */
@Suppress("MemberVisibilityCanBePrivate")
abstract class BasePublicationFragment : AbstractSimplifiedPublicationFragment<ReaderEdition>() {

    /**
     * This class does not read the flag itself; it only writes it to the saved state and reads it
     * back on restore under HAS_SUPPLEMENTS.
     */
    var hasSupplements = false

    /**
     * Stored in saved state as Gson JSON, and restored only while this is still null.
     */
    var publicationModel: PublicationModel? = null
    /**
     * The edition scrolled to after each rebuild; it is cleared by refreshContent and set to the
     * first list item only when no date is chosen.
     */
    var selectedEdition: ReaderEdition? = null

    /**
     * A click reads the ReaderEdition stored in the clicked view's tag under R.id.tag_metaItem and
     * passes it to handleLoadEdition, while refreshCallback routes to refreshContent. If
     * construction throws, the error is reported and null is returned.
     */
    override fun createAdapter(): BasicContentAdapter<ReaderEdition>? {
        return try {
            ArchiveAdapter(
                    getItemLayout(),
                    getLoadingItemLayout(),
                    { handleLoadEdition(it.getTag(R.id.tag_metaItem) as ReaderEdition?) },
                    { },
                    null
            ).apply {
                refreshCallback = {
                    refreshContent()
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(Reason.EXCEPTION, "NewsstandFragment").apply {
                internalException = t
            })
            null
        }
    }

    /**
     * Clearing the fragment date, the selection and the stored picker value first means the
     * rebuild after new groups arrive is unfiltered and selects the first edition.
     */
    final override fun refreshContent() {
        timestamp = null
        selectedEdition = null
        ReaderManagerInstance.getInstance().preferenceManager.setDatePickerValue(manager?.singlePublicationId, null)
        manager?.downloadPubGroups(null)
    }

    override fun showPublicationGroup(group: PublicationGroup) {
        loadPublicationGroups(group)
    }

    /**
     * Returns null while no manager is attached.
     */
    final override fun getOutputDateFormat(): String? {
        return manager?.feedContent
    }

    /**
     * Rebuilds the list. When the manager is ready and a date is known, only editions dated on or
     * before it are kept. When it is not ready, or no date exists, the group's full edition list
     * is used. Any exception is reported, and the adapter then keeps its previous items.
     */
    override fun setupAdapterDateFormats() {
        super.setupAdapterDateFormats()
        try {
            var pickerValue: DatePickerSetting?
            val ready = manager?.ready ?: false
            // Setting the ready flag has its own try, so a failure there is reported without
            // stopping the list rebuild.
            adapter.apply {
                try {
                    this?.ready = ready
                } catch (t: Throwable) {
                    NewsstandManager.reportException(ContentException(Reason.EXCEPTION, "PS_BasicContentAdapter", t))
                }
            }

            var editionList: MutableList<ReaderEdition>? = null
            if (ready) {
                pickerValue = ReaderManagerInstance.getInstance().preferenceManager.getDatePickerValue(manager?.singlePublicationId)
                // A date already chosen in the fragment wins over the stored picker value;
                // otherwise the stored value is copied in and kept for later rebuilds.
                timestamp = timestamp ?: pickerValue?.dateTimestamp
                // Used as the date of an edition whose date is missing or fails to parse.
                val today = MaterialDatePicker.todayInUtcMilliseconds()
                val timestampMillis = timestamp
                if (timestampMillis != null) {
                    adapter?.let {
                        val dateFormat = DateUtils.formatTimestamp(timestampMillis)
                        try {
                            it.dateFormat = dateFormat
                        } catch (t: Throwable) {
                            NewsstandManager.reportException(ContentException(Reason.EXCEPTION, "PS_BasicContentAdapter", t))
                        }
                    }
                    // Filtering runs only when the group and its editions exist; otherwise
                    // editionList stays null and falls back below.
                    if (manager?.publicationGroup != null && manager?.publicationGroup?.editions != null) {
                        editionList = manager?.publicationGroup?.editions
                                ?.filter {
                                    val date = try {
                                        // Parse edition dates in UTC
                                        it.dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
                                        // Forces the edition's own formatter to UTC, so a day-only
                                        // date parses to midnight UTC, the same scale as the
                                        // picker's selection.
                                        it.dateFormatter.parse(it.date)?.time ?: today
                                    } catch (pe: ParseException) {
                                        today
                                    }
                                    // For example, with the timestamp at midnight UTC of some day,
                                    // an edition parsed to that same midnight is kept, and one a
                                    // day later is dropped. An unparseable date counts as today,
                                    // so it survives only when the chosen date is today or later.
                                    return@filter (date <= timestampMillis)
                                }?.toMutableList()

                        // Ensure latestEdition is the first position used
                        pickerValue?.latestEdition?.let {
                            // The stored latest edition is put at index 0 whether or not the date
                            // filter kept it.
                            editionList?.add(0, it)
                        }
                    }
                }

                // Reached when no date is set or the group had no editions to filter.
                if (editionList == null) {
                    editionList = manager?.publicationGroup?.editions
                }
            } else {
                editionList = manager?.publicationGroup?.editions
            }

            // With a date chosen, selectedEdition keeps its earlier value instead of jumping to
            // the first item.
            if ((timestamp == null) && editionList != null && editionList.isNotEmpty()) {
                selectedEdition = editionList[0]
            }

            adapter?.thumbnailMode = manager?.publicationModel?.thumbnailMode
            // The adapter receives a separate read-only copy, so later changes to editionList do
            // not reach it.
            adapter?.setItems(editionList?.toList())
            // Makes the next onResume skip its per-item progress refresh, since the list was just
            // rebuilt.
            pendingRefresh = true
            // Posted so the scroll runs on a later turn of the main loop, after the new items have
            // been handed to the adapter.
            recyclerView?.post {
                scrollToEdition(selectedEdition)
            }
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(Reason.EXCEPTION, "NewsstandFragment").apply {
                internalException = t
            })
        }
    }

    /**
     * Without a host activity nothing happens. An edition that is not yet downloaded needs a
     * network, or the download error snackbar is shown. If hasAccess allows it, the edition loads
     * at once; otherwise the access-failure flow decides. A valid result loads it, and an invalid
     * result with a message shows a toast.
     */
    fun handleLoadEdition(edition: ReaderEdition?) {
        try {
            val activity: FragmentActivity? = activity
            if (activity != null) {
                if (edition != null && !edition.isDownloaded()) {
                    if (!NetworkUtils.isNetworkAvailable(this.activity)) {
                        showDownloadErrorSnackbar()
                        return
                    }
                }

                // A null edition passes the network check above untouched, so it is discarded only
                // here.
                if (edition == null) return
                ReaderManagerInstance.getInstance().securityManager.apply {
                    if (hasAccess("Reader", false, edition.editionGuid, edition.publicationId)) {
                        manager?.loadEdition(activity, edition)
                    } else {
                        notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS) { result ->
                            if (result.isValid) {
                                manager?.loadEdition(activity, edition)
                            } else if (!result.errorMessage.isNullOrEmpty()) {
                                Toast.makeText(activity, result.errorMessage, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            NewsstandManager.reportException(ContentException(Reason.EXCEPTION, "NewsstandFragment", e))
        }
    }

    /**
     * A null group is ignored and registers no listener. Otherwise, each page update from the
     * manager rebuilds the list, after postDelayedInit and one immediate rebuild.
     */
    open fun loadPublicationGroups(group: PublicationGroup?) {
        if (group == null) {
            return
        }

        try {
            manager?.pageListener = {
                setupAdapterDateFormats()
            }
            postDelayedInit()
            setupAdapterDateFormats()
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(Reason.EXCEPTION, "NewsstandFragment").apply {
                internalException = t
            })
        }
    }

    /**
     * The calendar opens on today's month, and its start bound is the manager's timestampMillis
     * when one exists. The preselected day is the current fragment date, or today if none is set.
     */
    fun showDatePicker(tvDateButton: TextView) {
        try {
            val manager = manager
            val finalTimestamp: Long? = manager?.timestampMillis
            val today = MaterialDatePicker.todayInUtcMilliseconds()
            val timestamp = timestamp ?: today
            val constraintsBuilder = CalendarConstraints.Builder().setOpenAt(today)

            if (finalTimestamp != null) {
                constraintsBuilder.setStart(finalTimestamp)
            }

            val builder = MaterialDatePicker.Builder.datePicker()
                    .setSelection(timestamp)
                    .setTitleText("Select date")
                    .setTheme(R.style.ThemeMaterialCalendar) // For MaterialCalendar

            builder.setCalendarConstraints(constraintsBuilder.build())
            val picker = builder.build()

            // The selection is a UTC millisecond value. It becomes the fragment date, labels the
            // button and rebuilds the filtered list.
            picker.addOnPositiveButtonClickListener { selection ->
                this@BasePublicationFragment.timestamp = selection
                tvDateButton.text = DateUtils.formatTimestamp(selection)
                setupAdapterDateFormats()
            }

            picker.addOnNegativeButtonClickListener { }
            picker.addOnCancelListener { }
            picker.addOnDismissListener { }

            // The picker is hosted by this fragment's child FragmentManager under the tag
            // "archive_datepicker".
            picker.show(childFragmentManager, "archive_datepicker")
        } catch (e: Exception) {
            NewsstandManager.reportException(ContentException(Reason.EXCEPTION, this@BasePublicationFragment::class.java.simpleName, e))
        }
    }

    /**
     * Linear search for the first adapter item whose editionGuid matches the target, ignoring
     * case; null items and null guids are skipped. For example, items with guids A, B, C and a
     * target guid "b" give position 1. With no match, no scroll occurs.
     */
    open fun scrollToEdition(editionToScrollTo: ReaderEdition?) {
        if (editionToScrollTo == null) return
        try {
            adapter?.let {
                var itemPosition = -1
                var editionFound = false
                val itemsToUse: List<ReaderEdition>? = it.getItems()

                if (itemsToUse != null) {
                    for (index in itemsToUse.indices) {
                        val aEdition: ReaderEdition? = itemsToUse[index]
                        if (aEdition != null) {
                            val aEditionId = aEdition.getEditionGuid()
                            if (aEditionId != null) {
                                if (aEditionId.equals(editionToScrollTo.getEditionGuid(), ignoreCase = true)) {
                                    itemPosition = index
                                    editionFound = true
                                    break
                                }
                            }
                        }
                    }
                }

                if (editionFound) {
                    // If mHandler or the adapter is null, no scroll is posted.
                    mHandler?.post {
                        (recyclerView as? RecyclerView)?.scrollToPosition(itemPosition)
                    }
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(Reason.EXCEPTION, "NewsstandFragment").apply {
                internalException = t
            })
        }
    }

    /**
     * The page listener is detached before super.onDestroy so the manager stops rebuilding a
     * destroyed fragment's list.
     */
    override fun onDestroy() {
        try {
            manager?.pageListener = null
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(Reason.EXCEPTION, "NewsstandFragment").apply {
                internalException = t
            })
        }
        super.onDestroy()
    }

    /**
     * Unless a rebuild just set pendingRefresh, each item whose edition the edition manager
     * reports as in progress is redrawn. For example, with 3 items and only the second in
     * progress, notifyItemChanged(1) runs. The flag is then always reset, unless an exception
     * occurs before that.
     */
    final override fun onResume() {
        super.onResume()
        try {
            if (!pendingRefresh) {
                adapter?.let { adapter ->
                    val count = adapter.itemCount
                    if (count > 0) {
                        val copies = ReaderManagerInstance.getInstance()?.editionManager
                        for (index in 0 until count) {
                            val edition: ReaderEdition? = adapter.getItems()?.get(index)
                            if (edition == null || copies == null) continue
                            if (copies.isInProgress(edition.getEditionGuid())) {
                                adapter.notifyItemChanged(index)
                            }
                        }
                    }
                }
            }
            pendingRefresh = false
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(Reason.EXCEPTION, this@BasePublicationFragment::class.java.simpleName, t))
        }
    }

    /**
     * The model is written only when present; the supplements flag is written on every save.
     */
    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            publicationModel?.let {
                outState.putString(PUBLICATION_MODEL, Gson().toJson(it))
            }
            outState.putBoolean(HAS_SUPPLEMENTS, hasSupplements)
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(Reason.EXCEPTION, this@BasePublicationFragment::class.java.simpleName).apply {
                internalException = t
            })
        }
    }

    /**
     * A model already set is not overwritten by the saved JSON, but hasSupplements is always taken
     * from the bundle, defaulting to false. The restored model is also given to the manager.
     */
    final override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            try {
                if (publicationModel == null &&
                        !savedInstanceState.getString(PUBLICATION_MODEL).isNullOrEmpty()) {
                    val model = Gson().fromJson(savedInstanceState.getString(PUBLICATION_MODEL), PublicationModel::class.java)
                    publicationModel = model
                    manager?.publicationModel = model
                }
                hasSupplements = savedInstanceState.getBoolean(HAS_SUPPLEMENTS, false)
            } catch (e: Throwable) {
                NewsstandManager.reportException(ContentException(Reason.EXCEPTION, this@BasePublicationFragment::class.java.simpleName).apply {
                    internalException = e
                })
            }
        }
    }

    /**
     * The keys are used for the saved-state Bundle.
     */
    companion object {
        private const val PUBLICATION_MODEL = "publication_model"
        private const val HAS_SUPPLEMENTS = "has_supplements"
        private const val MAX_ITEMS_TO_DOWNLOAD = 16
    }
}
