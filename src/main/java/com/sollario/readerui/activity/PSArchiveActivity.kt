/*
 * Shows a grid of one publication's editions for a chosen date and opens a tapped edition in the
 * reader. doPostOnCreate reads the publication id from the launching intent, and each
 * doPostOnResume calls loadArchive, which asks the content manager for the publication using the
 * current date string. ArchiveContentListener hands the returned editions to updateEditions, which
 * merges them into the shown list and posts setupAdapter to build the grid. The activity observes
 * the action manager, registered in setupComponents, enabled on resume, disabled on pause and
 * removed on destroy, so handleAction can close the screen or open the month picker that changes
 * the date.
 */
package com.sollario.readerui.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.CustomToolbarActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.listener.IContentListener
import com.sollario.reader_sdk.component.listener.LoadingCallback
import com.sollario.reader_sdk.component.listener.PaywallListener
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericViewSettings
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason
import com.sollario.reader_sdk.component.`object`.content.Publication
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.ArchiveAdapter
import com.sollario.readerui.widget.PSItemOffsetDecoration
import com.spreedinc.providers.talrotia.ladailynews.R

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Locale

class PSArchiveActivity : CustomToolbarActivity(), IActionListener {

    companion object {

        /**
         * Index at which updateEditions inserts editions that were not shown before, so each one
         * goes to the front of the list.
         */
        const val DEFAULT_POSITION = 0

        @JvmStatic
        fun onAdapterItemClicked(activity: PSArchiveActivity, v: View) {
            @Suppress("TooGenericExceptionCaught")
            try {
                // The adapter stores each item's index in editions under this tag; a view without
                // an Int tag is ignored, and an index outside the list throws into the catch
                // below.
                val metaPosition = v.getTag(R.id.tag_metaPosition)
                if (metaPosition is Int) {
                    val edition: ReaderEdition? = activity.editions?.get(metaPosition)

                    // An edition opened from outside the reader loads only when the shared reader
                    // reports a single instance; otherwise the click does nothing and no progress
                    // bar is shown.
                    if (!activity.mWasLoadedFromReader) {
                        val readerInstance = ReaderManagerInstance.getInstance()
                        if (readerInstance?.useSingleReaderInstance != true) {
                            return
                        }
                    }

                    // The progress bar stays up until ReaderLoadCallback hides it on load or on
                    // failure.
                    activity.showProgressBar()
                    val options = ContentOptions().apply {
                        layoutId = R.id.reader_fragment_target
                    }
                    ReaderManagerInstance.getInstance()?.loadReader(activity, edition, options, ReaderLoadCallback(activity))
                }
            } catch (throwable: Throwable) {
                // Reporting is wrapped again so that a failure while reporting is itself reported
                // instead of escaping the click handler.
                try {
                    activity.reportContentException(throwable)
                } catch (e: Exception) {
                    activity.reportContentException(e)
                }
            }
        }

        @JvmStatic
        fun setupAdapter(activity: PSArchiveActivity) {
            @Suppress("TooGenericExceptionCaught")
            try {
                val clickListener = View.OnClickListener { v -> onAdapterItemClicked(activity, v) }
                if (activity.adapter == null) {
                    activity.adapter = ArchiveAdapter(
                        clickListener = clickListener,
                        blockedClickListener = View.OnClickListener { }
                    )
                    activity.recyclerView?.adapter = activity.adapter
                }
                activity.adapter?.let {
                    activity.adapter = it
                    // The adapter is given the activity's editions list itself, so the merge in
                    // updateEditions changes the list the adapter holds.
                    activity.adapter?.setItems(activity.editions)
                }
                // The grid layout manager is set only after an adapter exists, because
                // updateLayoutManager does nothing while adapter is null.
                activity.updateLayoutManager()
                activity.mContentLoadCallback?.loaded(false)
            } catch (throwable: Throwable) {
                activity.reportContentException(throwable)
            }
        }
    }

    var publicationGuid: String? = null
    var recyclerView: RecyclerView? = null

    /**
     * Null until the first result arrives, and then the list most recently taken from a
     * publication and merged in place; elements may be null.
     */
    var editions: MutableList<ReaderEdition?>? = null
    var adapter: ArchiveAdapter? = null

    var dialog: AlertDialog? = null
    var datePicker: DatePicker? = null

    var date: String? = null
    /**
     * Holds the day the archive is loaded for. It starts at the current time, the picker's OK and
     * Clear buttons change it, and setTodayDate formats it into date.
     */
    val calendar: Calendar = Calendar.getInstance()

    /**
     * -1 means the picker has not reported a change since it was created; the OK button applies
     * the selection only when all three are set.
     */
    var selectedYear = -1
    var selectedMonth = -1
    var selectedDay = -1

    /**
     * Wraps any throwable as an EXCEPTION-reason ContentException tagged with this class and hands
     * it to the reader's error reporting.
     */
    private fun reportContentException(throwable: Throwable) {
        val contentException = ContentException(Reason.EXCEPTION, "PSArchiveActivity")
        contentException.internalException = throwable
        ReaderManager.reportError(contentException)
    }

    override fun getLayout(): Int {
        return R.layout.ps_activity_archive
    }

    override fun loadContent() {
        @Suppress("TooGenericExceptionCaught")
        try {
            // Tells the base class that content is loaded; the archive itself is fetched later,
            // from doPostOnResume.
            mContentLoadCallback?.loaded(false)
        } catch (throwable: Throwable) {
            val contentException = ContentException(Reason.EXCEPTION, "PSArchiveActivity")
            contentException.internalException = throwable
            NewsstandManager.reportException(contentException)
        }
    }

    override fun setupViews() {
        super.setupViews()
        @Suppress("TooGenericExceptionCaught")
        try {
            recyclerView = findViewById(R.id.recyclerView)
            recyclerView?.setHasFixedSize(true)
            recyclerView?.let {
                // The spacing values come from dimension resources and are given in pixels.
                val itemDecoration = PSItemOffsetDecoration().apply {
                    intersetZero = resources.getDimensionPixelSize(R.dimen.double_offset)
                    insetHorizontal = resources.getDimensionPixelSize(R.dimen.quad_offset)
                }
                it.addItemDecoration(itemDecoration)
            }
        } catch (e: Throwable) {
            reportContentException(e)
        }
    }

    /**
     * Builds a new GridLayoutManager on each call, so a change in config or resources takes effect
     * after a rotation.
     */
    fun updateLayoutManager() {
        @Suppress("TooGenericExceptionCaught")
        try {
            if (adapter != null) {
                // Set column count using archive config columns, fallback to default
                val columns = config?.archive?.settings?.columns?.takeIf { it > 0 }
                    ?: resources.getInteger(R.integer.archive_horizontal_count)
                val layoutManager = GridLayoutManager(this, columns)
                recyclerView?.layoutManager = layoutManager
                // All items are redrawn because the column count may have changed.
                adapter?.notifyDataSetChanged()
            }
        } catch (e: Resources.NotFoundException) {
            reportContentException(e)
        }
    }

    override fun setupToolbar(refreshContent: Boolean) {
        super.setupToolbar(refreshContent)
        @Suppress("TooGenericExceptionCaught")
        try {
            // The header is refreshed only when refreshContent asks for it, while the footer is
            // always set up with true.
            setupHeaderNavBar(configHeaderNavBar, false, refreshContent)
            setupFooterNavBar(configFooterNavBar, false, true)
        } catch (throwable: Exception) {
            reportContentException(throwable)
        }
    }

    override fun setupHeader(useToolbarIcons: Boolean) {
        @Suppress("TooGenericExceptionCaught")
        try {
            // The header view is looked up only once and then reused.
            if (mHeaderNavBar == null) {
                mHeaderNavBar = findViewById(R.id.navigationBar)
            }
            setupHeaderNavBar(configHeaderNavBar, false, false)
        } catch (throwable: Exception) {
            val contentException = ContentException(Reason.EXCEPTION, "PSArchiveActivity")
            contentException.internalException = throwable
            NewsstandManager.reportException(contentException)
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        @Suppress("TooGenericExceptionCaught")
        try {
            // Only registers this activity; callbacks start after doPostOnResume enables it.
            ReaderManagerInstance.getInstance()?.actionManager?.addObserver(this)
        } catch (throwable: Throwable) {
            reportContentException(throwable)
        }
    }

    public override fun doPostOnCreate(isRecreation: Boolean) {
        super.doPostOnCreate(isRecreation)
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                // A missing extra leaves publicationGuid null, and loadArchive then sends a null
                // id.
                publicationGuid = bundle.getString("publicationGuid")
            }
        }
    }

    override fun getConfigFooterNavBar(): IConfigNavigationBar? {
        return config.archive.footer
    }

    override fun getConfigHeaderNavBar(): IConfigNavigationBar {
        return config.archive.header
    }

    override fun getConfigSettings(): PSConfigGenericViewSettings? {
        return config.archive.settings
    }

    public override fun doPostOnResume(isRecreation: Boolean) {
        super.doPostOnResume(isRecreation)
        @Suppress("TooGenericExceptionCaught")
        try {
            // The observer is enabled again on each resume, and the archive is reloaded each time
            // with the current date string.
            ReaderManagerInstance.getInstance()?.actionManager?.enableObserver(this)
            loadArchive(this.publicationGuid)
        } catch (throwable: Exception) {
            reportContentException(throwable)
        }
    }

    public override fun onPause() {
        @Suppress("TooGenericExceptionCaught")
        try {
            // Disabled before the base onPause so that no action reaches the activity while it is
            // not in front.
            ReaderManagerInstance.getInstance()?.actionManager?.disableObserver(this)
        } catch (throwable: Exception) {
            reportContentException(throwable)
        }
        super.onPause()
    }

    public override fun onDestroy() {
        @Suppress("TooGenericExceptionCaught")
        try {
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this)
        } catch (throwable: Throwable) {
            reportContentException(throwable)
        }
        super.onDestroy()
    }

    override fun onContentLoaded() {
        @Suppress("TooGenericExceptionCaught")
        try {
            hideProgressBar()
        } catch (throwable: Throwable) {
            reportContentException(throwable)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        @Suppress("TooGenericExceptionCaught")
        try {
            // Posted to the RecyclerView's queue, so the layout manager is rebuilt after the
            // configuration change has been applied rather than during this callback.
            recyclerView?.post {
                updateLayoutManager()
            }
        } catch (throwable: Throwable) {
            reportContentException(throwable)
        }
    }

    fun showNotConnectedSnackbar() {
        @Suppress("TooGenericExceptionCaught")
        try {
            val snackbar = Snackbar.make(mContentView, getString(R.string.error_access_notConnected), Snackbar.LENGTH_LONG)
            val action = View.OnClickListener { snackbar.dismiss() }
            snackbar.setAction(snackbar.context.getText(android.R.string.ok), action)
            snackbar.show()
        } catch (throwable: Throwable) {
            // Failures here are reported under a different tag from the rest of this class.
            NewsstandManager.reportException(ContentException(Reason.EXCEPTION, "NewsstandFragment", throwable))
        }
    }

    fun loadArchive(publicationGuid: String?) {
        @Suppress("TooGenericExceptionCaught")
        try {
            // Stores the id so that the date dialog's buttons can reload the same publication.
            this.publicationGuid = publicationGuid
            showProgressBar()

            val callback = ArchiveContentListener(this)

            // The date string is rebuilt from calendar only when it is empty, so it stays fixed
            // across resumes until a dialog button clears it.
            if (TextUtils.isEmpty(date)) {
                setTodayDate()
            }
            val options = ContentOptions().apply {
                uniqueId = publicationGuid
                // The request asks for downloaded content of this publication for the given date;
                // the result arrives on ArchiveContentListener.
                downloaded = true
                date = this@PSArchiveActivity.date
            }
            ReaderManagerInstance.getInstance()?.contentManager?.getPublication(options, callback)
        } catch (throwable: Throwable) {
            reportContentException(throwable)
        }
    }

    fun showDatePickerDialog(v: View) {
        // The local name points to the same Calendar object as the field, so the button handlers
        // below change the shared field.
        val calendar = calendar

        @Suppress("TooGenericExceptionCaught")
        try {
            // The dialog and picker are built once and reused. Later calls only show them again,
            // so the picker keeps its last state and selectedYear, selectedMonth and selectedDay
            // keep the last selection.
            if (dialog == null) {
                val builder = AlertDialog.Builder(v.context)

                if (datePicker == null) {
                    val inflater: LayoutInflater = v.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    @SuppressLint("InflateParams") val view = inflater.inflate(R.layout.dialog_datepicker, null)
                    // The dialog_datepicker layout must have a DatePicker as its root, or this
                    // cast throws and the exception is reported.
                    datePicker = view as DatePicker
                }

                // Starts the picker at the calendar's date. The listener only records the change;
                // the calendar changes when OK is pressed.
                datePicker?.init(
                    calendar[Calendar.YEAR],
                    calendar[Calendar.MONTH],
                    calendar[Calendar.DAY_OF_MONTH],
                    DatePicker.OnDateChangedListener { _, year, monthOfYear, dayOfMonth ->
                        selectedYear = year
                        // monthOfYear is zero-based, as Calendar expects, so it can be passed to
                        // calendar.set unchanged.
                        selectedMonth = monthOfYear
                        selectedDay = dayOfMonth
                    })

                // Days after now cannot be picked.
                datePicker?.maxDate = System.currentTimeMillis()
                // Hide the day spinner so only month and year can be picked
                datePicker?.findViewById<View>(Resources.getSystem().getIdentifier("day", "id", "android"))?.visibility = View.GONE
                builder.setView(datePicker)
                builder.setNegativeButton(getString(R.string.cancel), DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.dismiss()
                })
                builder.setNeutralButton(getString(R.string.clear), DialogInterface.OnClickListener { _, _ ->
                    calendar.timeInMillis = System.currentTimeMillis()
                    date = null
                    loadArchive(publicationGuid)
                })
                builder.setPositiveButton(getString(R.string.ok), DialogInterface.OnClickListener { _, _ ->
                    if (selectedYear != -1 && selectedMonth != -1 && selectedDay != -1) {
                        // The day field still receives a value from the listener even though its
                        // spinner is hidden.
                        calendar.set(selectedYear, selectedMonth, selectedDay)
                    }
                    // Emptying date makes loadArchive call setTodayDate, which formats the
                    // calendar just set, so the selected day is what gets fetched.
                    date = null
                    loadArchive(publicationGuid)
                })

                dialog = builder.create()
            }
            dialog?.show()
        } catch (e: Exception) {
            reportContentException(e)
        }
    }

    fun updateEditions(d: MutableList<ReaderEdition?>?) {
        // If either list is null, the incoming list itself becomes editions, not a copy. Otherwise
        // the result has the new editions at the front and drops those missing from d. For
        // example, shown A, B, C and incoming B, C, D, E give E, D, B, C.
        @Suppress("TooGenericExceptionCaught")
        try {
            if (editions == null || d == null) {
                editions = d
            } else {
                // Shown editions that are absent from the incoming list; they are removed below.
                val newFound: MutableList<ReaderEdition?> = ArrayList()
                // Indexed copy of the incoming list so that membership is checked against all of
                // it, while matches are removed from d itself during the loop.
                val downloaded: MutableMap<Int, ReaderEdition?> = ArrayMap()
                for (i in d.indices) {
                    downloaded[i] = d[i]
                }

                var mChanged = false

                val editionsSize = editions?.size ?: 0
                for (i in 0 until editionsSize) {
                    val edition: ReaderEdition? = editions?.get(i)
                    if (edition != null) {
                        // Membership is tested with equals. A match is removed from the incoming
                        // list, so only editions not yet shown remain in d.
                        if (downloaded.containsValue(edition)) {
                            d.remove(edition)
                        } else {
                            newFound.add(edition)
                        }
                    }
                }

                for (e in newFound) {
                    editions?.remove(e)
                    mChanged = true
                }

                // Each remaining edition is inserted at index 0, so new editions end up at the
                // front in the reverse of their incoming order.
                for (c in d) {
                    editions?.add(DEFAULT_POSITION, c)
                    mChanged = true
                }

                if (mChanged) {
                    editions?.reverse()
                    editions?.let { Collections.reverse(it) }
                }
            }
            val editionSize = editions?.size ?: 0
            // An empty or null result hides the progress bar and shows a toast instead of building
            // the grid; the adapter keeps whatever items it had.
            if (editions != null && editionSize > 0) {
                mUiHandler.post { setupAdapter(this) }
            } else {
                hideProgressBar()
                PSUtils.displayToast(this, "No editions", Toast.LENGTH_LONG)
            }
        } catch (throwable: Throwable) {
            reportContentException(throwable)
        }
    }

    fun setTodayDate() {
        @Suppress("TooGenericExceptionCaught")
        try {
            // Despite the method's name, this formats the shared calendar, which may hold a picked
            // day, as two-digit day, month and year separated by slashes. The English locale keeps
            // the digits fixed whatever the device language.
            val currentDate = SimpleDateFormat("dd/MM/yy", Locale.ENGLISH).format(calendar.time)
            if (!currentDate.equals(date, ignoreCase = true)) {
                date = currentDate
            }
        } catch (e: Exception) {
            reportContentException(e)
        }
    }

    override fun handleAction(action: Action?): Boolean {
        if (action != null) {
            @Suppress("TooGenericExceptionCaught")
            try {
                // action.name is read as a non-null ActionName, so a missing name throws and is
                // reported, and the method then returns false.
                val name: Action.ActionName = action.name
                val params = action.params

                when (name) {
                    Action.ActionName.CLOSE_VIEW -> {
                        onBackPressed()
                        Log.d("PSArchiveActivity", "Action: $name")
                        return true
                    }
                    Action.ActionName.OPEN_CUSTOM_VIEW -> {
                        // Only a CUSTOM_VIEW parameter of "datePicker", matched
                        // case-insensitively, opens the dialog; any other value is not handled.
                        if (params != null && params.size > 0) {
                            val value = params[Action.ActionParam.CUSTOM_VIEW]

                            if (value is String) {
                                if ("datePicker".equals(value, ignoreCase = true)) {
                                    // The toolbar only provides the context for building the
                                    // dialog.
                                    showDatePickerDialog(mToolbar)
                                    return true
                                }
                            }
                        }
                    }
                    Action.ActionName.NOT_SUPPORTED -> {
                        // Unsupported actions are passed back to the action manager with this
                        // activity, and are then reported as handled.
                        ReaderManagerInstance.getInstance()?.actionManager?.handleNotSupported(this, action)
                        return true
                    }
                    else -> {
                    }
                }
                // Only the actions handled above report as handled; the rest are left to other
                // observers.
                return false
            } catch (t: Throwable) {
                reportContentException(t)
                return false
            }
        }
        return false
    }

    private class ArchiveContentListener internal constructor(activity: PSArchiveActivity) : IContentListener {

        /**
         * Holds the activity weakly, so a late result does not keep a closed activity in memory;
         * once the activity is collected, each callback does nothing.
         */
        private val ref: WeakReference<PSArchiveActivity> = WeakReference(activity)

        override fun success(publication: Publication?) {
            @Suppress("TooGenericExceptionCaught")
            try {
                ref.get()?.let {
                    // Results are applied only while the activity is alive and not finishing, and
                    // only on API levels above JELLY_BEAN_MR1. On lower levels the progress bar
                    // stays and the result is dropped.
                    if (!it.isFinishing && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && !it.isDestroyed) {
                        it.hideProgressBar()
                        // A publication with no editions passes null, which replaces the shown
                        // list with null and leads to the "No editions" toast.
                        it.updateEditions(publication?.editions)
                    }
                }
            } catch (throwable: Throwable) {
                ref.get()?.reportContentException(throwable)
            }
        }

        override fun stateChanged(stateChanged: Boolean) {

        }

        override fun failed(exception: ContentException?) {
            ref.get()?.let {
                // A null exception is ignored, so the progress bar stays visible.
                if (exception != null && !it.isFinishing) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && !it.isDestroyed) {
                        it.hideProgressBar()
                        // A missing connection is shown as a long snackbar and any other reason as
                        // a short toast; in both cases the exception is reported.
                        if (exception.reason == Reason.NOT_CONNECTED) {
                            it.showNotConnectedSnackbar()
                        } else {
                            PSUtils.displayToast(it, it.getString(R.string.error_downloadOrRenderIssues), Toast.LENGTH_SHORT)
                        }
                        ReaderManager.reportError(exception)
                    }
                }
            }
        }

        override fun progressUpdate(taskPercentComplete: Int, totalPercentComplete: Int, description: String?) {

        }

        override fun paywallEncountered(paywallUrl: String?, callback: PaywallListener?) {
            ref.get()?.let {
                // Only hides the progress bar; the paywall URL and callback are not acted on.
                if (!it.isFinishing && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && !it.isDestroyed) {
                    it.hideProgressBar()
                }
            }
        }

        override fun goToIssue(publicationGuid: String?, editionGuid: String?, pageNumber: Int) {

        }

    }

    private class ReaderLoadCallback internal constructor(activity: PSArchiveActivity) : LoadingCallback {

        /**
         * Unlike ArchiveContentListener, these callbacks do not check whether the activity is
         * finishing or destroyed; they only need it to still be reachable.
         */
        private val ref: WeakReference<PSArchiveActivity> = WeakReference(activity)

        override fun onFailed(exception: ContentException?) {
            ref.get()?.let {
                // The progress bar shown by onAdapterItemClicked is hidden whether loading failed
                // or succeeded.
                it.hideProgressBar()
                if (exception != null) {
                    ReaderManager.reportError(exception)
                }
            }
        }

        override fun onLoaded(data: android.content.Intent?) {
            ref.get()?.hideProgressBar()
        }

    }
}
