/*
 * Builds a settings list in a RecyclerView and acts on its rows: it stores the cellular-download
 * flag in shared preferences, lets the user pick an auto-clean interval in a radio dialog, and
 * asks for confirmation before handing cache or bookmark deletion to reader manager calls.
 * setupViews finds the list, and setupComponents then attaches a layout manager and an adapter
 * filled by getSettingsItems. The adapter routes row clicks to onSettingClick, which dispatches on
 * the item's id. State shared across calls is the adapter, the progress dialog created before each
 * deletion, the interval table loaded in onActivityCreated and the index picked in the interval
 * dialog. Most methods catch what they throw and report it through NewsstandManager rather than
 * passing it to the caller.
 */
package com.sollario.readerui.fragment

import android.content.Context
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.activity.PSContainerActivity
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.SettingsAdapter
import com.sollario.readerui.component.model.SettingItem
import com.spreedinc.providers.talrotia.ladailynews.R

open class SettingsFragment : BaseFragment() {
    /**
     * Set only by setupViews; while it is null, setupComponents and setupAdapter do nothing, so
     * the screen stays without an adapter.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Created in setupAdapter; onSettingClick reads rows from its items by position, and both
     * resume and the interval dialog's OK button refresh it.
     */
    internal var adapter: SettingsAdapter? = null
    /**
     * Replaced with a new instance on every showProgressDialog call. It is public, and the
     * deletion callbacks are given this fragment.
     */
    var progressDialog: ProgressDialog? = null

    override fun getLayout(): Int {
        return R.layout.ps_fragment_settings
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loads the interval values that line up by position with the labels in
        // showDelayOptionsDialog. Until this runs, the field is null, so the dialog preselects
        // nothing and its OK button stores nothing.
        forceClearIntervals = this.resources.getIntArray(R.array.forceClear_intValues)
    }

    override fun doOnPostResume(resumed: Boolean) {
        super.doOnPostResume(resumed)
        try {
            // Rebinds every row on resume so the list is redrawn with current item state; a
            // failure is reported instead of stopping the resume.
            adapter?.notifyDataSetChanged()
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                internalException = ex
            })
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            // Does nothing unless setupViews has already found the list, so setupViews must run
            // before this method.
            if (recyclerView != null) {
                try {
                    // A failure here is caught on its own, so setupAdapter still runs even if the
                    // layout manager could not be set.
                    recyclerView?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                } catch (ex: Throwable) {
                    NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                        internalException = ex
                    })
                }
                setupAdapter()
            }
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                internalException = ex
            })
        }
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        if (root != null) {
            try {
                // The cast to a nullable type leaves the field null when the id is missing, but a
                // view of another type throws and is reported.
                recyclerView = root.findViewById<View>(R.id.ps_settings_recyclerView) as RecyclerView?
            } catch (ex: Throwable) {
                NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                    internalException = ex
                })
            }

        }
    }

    private fun setupAdapter() {
        try {
            if (recyclerView != null) {
                // Every row click goes through this listener to onSettingClick, which finds the
                // row from the view's position tag.
                adapter = SettingsAdapter(View.OnClickListener { v -> onSettingClick(v) })
                // The list is built before the adapter is attached, so the first layout already
                // shows the rows.
                adapter?.setItems(getSettingsItems())
                recyclerView?.adapter = adapter
            }
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                internalException = ex
            })
        }

    }

    //region Setup Items
    open fun getSettingsItems(): ArrayList<SettingItem>? {
            // Each row is created separately and added only when it is not null. A throw part-way
            // keeps the rows added so far, and an empty list is returned rather than null.
            val settings = ArrayList<SettingItem>()
            try {
                // The checked state comes from the same preference key that cellularToggleAction
                // writes, so the switch reflects the last stored choice.
                val cellularItem = createSettingItem(
                        /* id = */ R.id.ps_settings_allowDownloadOnCellular,
                        /* titleRes = */ R.string.ps_settings_allowCellular,
                        /* summaryRes = */ R.string.ps_settings_allowCellular_desc,
                        /* defaultChecked = */ getPreferenceBoolean("allowDownloadsOnCellular"),
                        /* onVerticalToggleAction = */ cellularToggleAction,
                        /* onVerticalPressAction = */ null,
                        /* showVerticalArrow = */ false,
                        showVerticalDivider = true,
                        enabled = true)
                if (cellularItem != null) settings.add(cellularItem)
                val cacheItem = createSettingItem(
                        /* id = */ R.id.ps_settings_downloadCleanup,
                        /* titleRes = */ R.string.ps_settings_downloadCleanup,
                        /*summaryRes = */ R.string.ps_settings_downloadCleanup_desc,
                        /* defaultChecked = */ false,
                        /* onVerticalToggleAction = */ null,
                        /* onVerticalPressAction = */ {
                    // Reads the interval from the auto-cleaner each time the action runs, not once
                    // when the row is built, so the label follows later changes.
                    val interval = ReaderManagerInstance.getInstance().autoCleaner.getSelectedInterval().toString()

                    // An interval of -1 becomes "Never"; any other value, such as 7, becomes "7 "
                    // followed by the localized days word.
                    return@createSettingItem if (interval.equals("-1", ignoreCase = true)) {
                        "Never"

                    } else {
                        "$interval " + getString(R.string.ps_settings_days)
                    }
                },
                        /* showVerticalArrow = */ true,
                        /* showVerticalDivider = */ false,
                        /* enabled = */ false)
                if (cacheItem != null) settings.add(cacheItem)
                val enableCacheItem = createSettingItem(
                        /* id = */ R.id.ps_settings_softDeleteCache,
                        /* titleRes = */ R.string.ps_settings_softDelete,
                        /* summaryRes = */ R.string.ps_settings_softDelete_desc,
                        /* defaultChecked = */ false,
                        /* onVerticalToggleAction = */ null,
                        /* onVerticalPressAction = */ null,
                        /* showVerticalArrow = */ false,
                        /* showVerticalDivider = */ false,
                        /* enabled = */ true)
                if (enableCacheItem != null) settings.add(enableCacheItem)

            } catch (ex: Throwable) {
                NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                    internalException = ex
                })
            }
            // Frees the spare capacity of the list, which holds at most three rows here.
            settings.trimToSize()
            return settings

        }

    /**
     * The getter returns a new lambda on each access. The value is cast to Boolean with no catch
     * of its own, so a null or non-Boolean value throws to whoever calls the lambda.
     */
    val cellularToggleAction: (toggleValue: Any?) -> Unit
        get() = { toggleValue ->
            setAllowDownloadOnCellular(toggleValue as Boolean)
            if (toggleValue == true) {
                // Downloads are only started when cellular use is turned on; turning it off stores
                // false and starts nothing.
                ReaderManagerInstance.getInstance().downloadManager.startDownloads()
            }
        }



    open fun onSettingClick(view: View?) {
        try {
            var pos: Int? = null
            if (view!= null) {
                // The adapter's row position is read from a view tag. A missing tag or a non-Int
                // value leaves pos null, so the click is ignored.
                val o = view.getTag(R.id.tag_metaPosition)
                if (o is Int) pos = o
            }
            if (pos == null || pos == -1) return
            var settingItem: SettingItem? = null

            val itemList = adapter?.items
            if(itemList != null) {
                // A position past the end of the list throws here, and the outer catch reports it.
                settingItem = itemList[pos] as SettingItem?
            }

            if(settingItem != null) {
                // The cache options, download options and delete-all ids are not created by the
                // base getSettingsItems. Because that method is open, an override can add rows
                // that reach these branches.
                when (settingItem.id) {
                    R.id.ps_settings_cacheOptions -> {
                        openCacheOptions()
                    }

                    R.id.ps_settings_downloadOptions -> {
                        openDownloadOptions()
                    }

                    R.id.ps_settings_deleteAllCache -> {
                        try {
                            // Deletion of everything runs only after the user presses OK;
                            // cancelling leaves data untouched.
                            showConfirmDialog(R.string.ps_settings_deleteAll_title, R.string.ps_settings_deleteAll_message, this.promptDeleteAllAction)
                        } catch (ex: Throwable) {
                            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                                internalException = ex
                            })
                        }

                    }

                    // This branch is reached by the download cleanup row even though that row is
                    // created with enabled set to false.
                    R.id.ps_settings_downloadCleanup -> showDelayOptionsDialog()

                    R.id.ps_settings_softDeleteCache -> {
                        try {
                            // Soft delete clears cached editions through clearCache, but only
                            // after confirmation.
                            showConfirmDialog(R.string.ps_settings_softDelete_title, R.string.ps_settings_softDelete_message, this.promptClearCacheAction)
                        } catch (ex: Throwable) {
                            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                                internalException = ex
                            })
                        }
                    }
                }
            }


        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                internalException = ex
            })
        }

    }
    //endregion

    //region Dialogs/Alerts

    fun showConfirmDialog(@StringRes title: Int, @StringRes message: Int, onConfirm: (() -> Unit)?) {
        try {
            val currentActivity = activity
            // Without an attached activity, no dialog is shown and onConfirm never runs.
            if (currentActivity != null) {
                val dlgAlert = AlertDialog.Builder(currentActivity)
                dlgAlert.setTitle(title)
                dlgAlert.setMessage(message)
                // A null onConfirm turns OK into a plain close.
                dlgAlert.setPositiveButton(android.R.string.ok) { dialog, which ->
                    onConfirm?.invoke()
                }
                // The empty handler still gives a Cancel button, which closes the dialog by the
                // standard AlertDialog behavior.
                dlgAlert.setNegativeButton(android.R.string.cancel) { dialog, which -> }
                dlgAlert.show()
            }
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                internalException = ex
            })
        }

    }

    /**
     * Holds interval values matched by index to the labels in forceClear_delayOptions. A value of
     * -1 shows as "Never" in the cleanup row.
     */
    private var forceClearIntervals: IntArray? = null
    /**
     * Index of the checked radio button, or -1 when none is checked. The dialog's change listener
     * writes it and its OK button reads it.
     */
    private var selectedIntervalIndex = -1
    private fun showDelayOptionsDialog() {
        try {
            val intervals: Array<String> = this.resources.getStringArray(R.array.forceClear_delayOptions)
            val count: Int = intervals.size
            // With an empty label array, no dialog is shown.
            if (count > 0) {
                val radioSpace: Int = this.resources.getDimensionPixelSize(R.dimen.options_height)

                /* build the options layout */
                val baseLayout = LinearLayout(activity)
                var params1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                baseLayout.layoutParams = params1
                val radioGroup = RadioGroup(activity)
                radioGroup.orientation = LinearLayout.VERTICAL
                baseLayout.addView(radioGroup)
                val dpAllert = resources.getDimensionPixelSize(R.dimen.options_margin)
                val dpAllert2 = resources.getDimensionPixelSize(R.dimen.options_halfMargin)
                params1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The radio group gets twice the option margin on each side. For example, an 8 px
                // margin gives 16 px on the left and on the right.
                params1.leftMargin = dpAllert * 2
                params1.rightMargin = params1.leftMargin
                radioGroup.layoutParams = params1
                val builder = AlertDialog.Builder(requireActivity())
                builder.setView(baseLayout)
                builder.setMessage(R.string.forceClear_dialog_message)
                builder.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                builder.setPositiveButton(android.R.string.ok) { _, _ ->
                    setForceClearInterval(forceClearIntervals?.getOrNull(selectedIntervalIndex))
                    // Refreshes the rows so the cleanup row's action is run again and shows the
                    // new interval.
                    adapter?.notifyDataSetChanged()
                }
                val params2 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, radioSpace)
                params2.rightMargin = dpAllert
                params2.leftMargin = params2.rightMargin
                // The index comes from the checked button's position among the group's children.
                // This matches the value array only because the buttons are the group's only
                // children and are added in label order.
                radioGroup.setOnCheckedChangeListener { _, checkedId -> selectedIntervalIndex = radioGroup.indexOfChild(radioGroup.findViewById(checkedId)) }
                for (index in 0 until count) {
                    val timeOption = RadioButton(activity)
                    timeOption.transformationMethod = null
                    timeOption.layoutParams = params2
                    timeOption.gravity = Gravity.CENTER_VERTICAL
                    timeOption.setPadding(dpAllert, dpAllert2, dpAllert, dpAllert2)
                    // RadioGroup assigns an id to each added button that lacks one, and check()
                    // below relies on that id.
                    timeOption.tag = index
                    timeOption.text = intervals[index]
                    radioGroup.addView(timeOption)
                }
                val selectedInt: Int = ReaderManagerInstance.getInstance().autoCleaner.getSelectedInterval()
                // Maps the stored value back to a position. For example, with values -1, 7 and 30
                // and a stored 7, the index is 1 and the second button is checked. An unlisted
                // value gives -1, and nothing is preselected.
                selectedIntervalIndex = forceClearIntervals?.indexOf(selectedInt) ?: -1
                // The listener is already attached here, so checking the button also runs it and
                // sets the same index again.
                if (selectedIntervalIndex != -1) radioGroup.check(radioGroup.getChildAt(selectedIntervalIndex).id)
                builder.show()
            }
        } catch (ex: Exception) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                internalException = ex
            })
        }

    }
    //endregion

    //region Start activities
    private fun openCacheOptions() {
        try {
            val intent = Intent(activity, PSContainerActivity::class.java)
            // The target fragment is named by a string extra, and the title is passed as
            // already-resolved text rather than a resource id.
            intent.putExtra("fragmentToContain", "cacheOptions")
            // getString throws if the fragment is detached, and the catch below reports that
            // instead of starting anything.
            intent.putExtra("activityTitle", getString(R.string.ps_settings_options_cache))
            if (activity != null) activity?.startActivity(intent)
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                internalException = ex
            })
        }

    }

    private fun openDownloadOptions() {
        try {
            val intent = Intent(activity, PSContainerActivity::class.java)
            // Same launch as openCacheOptions, with the downloads fragment key and title.
            intent.putExtra("fragmentToContain", "downloadOptions")
            intent.putExtra("activityTitle", getString(R.string.ps_settings_options_downloads))
            if (activity != null) activity?.startActivity(intent)
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                internalException = ex
            })
        }

    }

    //endregion

    //region Action Callbacks

    private val promptDeleteAllAction: (() -> Unit)
        get() = { deleteBookmarks() }

    private val promptClearCacheAction: (() -> Unit)
        get() = { clearCache() }

    fun deleteBookmarks() {
        try {
            // The progress dialog has to be created before the call to show() below, since
            // showProgressDialog only builds it. It cannot be cancelled, and this method does not
            // dismiss it.
            showProgressDialog(getString(R.string.ps_settings_deleting_inProgress), true)
            if (progressDialog != null) progressDialog?.show()
            try {
                // Deletion goes on inside the callback, which is given this fragment. If the
                // bookmark manager is null, the safe call skips the request.
                ReaderManagerInstance.getInstance().bookmarkManager?.getAllBookmarks(deleteBookmarksCallback(this))
            } catch (t: Throwable) {
                NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                    internalException = t
                })
                // If fetching bookmarks throws, downloaded editions are still deleted right away,
                // without going through the bookmark callback.
                deleteDownloadedEditions()
            }

        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                internalException = ex
            })
        }
    }

    fun clearCache() {
        try {
            val msg = getString(R.string.ps_settings_clearingCache)
            showProgressDialog(msg, true)
            if (progressDialog != null) progressDialog?.show()
            // The cache is removed asynchronously through the given callback, which receives this
            // fragment; this method only starts the request.
            ReaderManagerInstance.getInstance().contentManager.deleteCachedEditions(clearCacheCallback(this))
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                internalException = ex
            })
        }

    }

    fun deleteDownloadedEditions() {
        try {
            // Asks for the edition list from the database with the flag set to true, and the
            // listener receives this fragment.
            ReaderManagerInstance.getInstance().contentManager?.getEditionListFromDb(true, deleteDownloadedEditionsListener(this))
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                internalException = ex
            })
        }

    }


    //endregion

    //region Misc
    fun showProgressDialog(msg: String?, indeterminate: Boolean) {
        try {
            // Each call drops the reference to any earlier dialog without dismissing it. The new
            // dialog is not shown until the caller calls show().
            progressDialog = ProgressDialog(activity)
            if (progressDialog != null) progressDialog?.setMessage(msg)
            progressDialog?.setIndeterminate(indeterminate)
            // The dialog is not cancellable, so the back key cannot close it while the work runs.
            progressDialog?.setCancelable(false)
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                internalException = ex
            })
        }

    }

    fun getPreferenceBoolean(preferenceKey: String): Boolean {
        try {
            val preferences = activity?.getSharedPreferences("newsstandSettingsFile", Context.MODE_PRIVATE)
            // Returns false when there is no activity, when the key has never been stored, or when
            // reading throws.
            return preferences?.getBoolean(preferenceKey, false) ?: false
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                internalException = ex
            })
            return false
        }

    }

    fun setAllowDownloadOnCellular(value: Boolean) {
        try {
            val preferences = activity?.getSharedPreferences("newsstandSettingsFile", Context.MODE_PRIVATE)
            // Writes to the same file and key that getSettingsItems reads. apply() updates the
            // in-memory preferences at once and writes to disk in the background. With no
            // activity, nothing is stored.
            preferences?.edit()?.putBoolean("allowDownloadsOnCellular", value)?.apply()
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                internalException = ex
            })
        }

    }
    //endregion

    companion object {

        /**
         * A null value (no option chosen) is ignored so that an unchosen dialog never overwrites
         * the stored interval; the "Never" option's -1 is stored.
         */
        private fun setForceClearInterval(selectedInt: Int?) {
            try {
                if (selectedInt != null) ReaderManagerInstance.getInstance().autoCleaner.forceClearInterval = selectedInt
            } catch (t: Throwable) {
                NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                    internalException = t
                })
            }

        }

        fun createSettingItem(@IdRes id: Int, @StringRes titleRes: Int, @StringRes summaryRes: Int = 0, defaultChecked: Boolean = false, onVerticalToggleAction: ((Any?) -> Unit)? = null, onVerticalPressAction: (() -> String)? = null, showVerticalArrow: Boolean = true, showVerticalDivider: Boolean = false, enabled: Boolean = true): SettingItem? {
            try {
                // Copies each argument onto a new item. Null is returned only when building the
                // item throws, and callers skip a null result.
                val item = SettingItem()
                item.id = id
                item.title = titleRes
                item.summary = summaryRes
                item.showArrow = showVerticalArrow
                item.showDivider = showVerticalDivider
                item.isChecked = defaultChecked
                item.toggleAction = onVerticalToggleAction
                item.isEnabled = enabled
                item.action = onVerticalPressAction
                return item
            } catch (ex: Throwable) {
                NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment").apply {
                    internalException = ex
                })
                return null
            }

        }
    }
}
