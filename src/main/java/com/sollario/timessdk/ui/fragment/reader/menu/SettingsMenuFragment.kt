/*
 * Shows one settings menu page as a vertical list with a version label beneath it, and hooks the
 * page into the reader's action routing. setupViews finds the list and may add a divider. It hands
 * the list and title to menuListener, sets the version text and registers an ActionRouter
 * observer. setupComponents then gives the list a layout manager, a padding decoration and a
 * SettingsAdapter filled from items. The observer is enabled on resume, disabled on pause and
 * removed on destroy, and errors in these steps are reported through ReaderManager.reportError
 * rather than thrown.
 */
package com.sollario.timessdk.ui.fragment.reader.menu

import ai.galvenor.sdk.internal.DispatchingClickListener
import android.content.res.Configuration
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.pageprompt.ActionRouter
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.adapter.SettingsAdapter
import com.sollario.timessdk.ui.adapter.SettingsPagerAdapter
import com.sollario.timessdk.ui.widget.SettingsMenuItemDecoration
import com.sollario.utilities.MiscUtils
import com.spreedinc.providers.talrotia.ladailynews.R

class SettingsMenuFragment : BaseFragment() {

    /**
     * Passed with the list to menuListener.setupListView, so it must be set before setupViews
     * runs.
     */
    var title: String? = null

    /**
     * Read only in setupAdapter, so assigning a new list after that does not reach the adapter
     * already on the list.
     */
    var items: MutableList<out Any>? = null
    var menuListener: SettingsPagerAdapter.MenuRecyclerListener? = null

    var recyclerView: RecyclerView? = null
    var adapter: SettingsAdapter? = null
    private var versionText: AppCompatTextView? = null

    /**
     * Stays null until setupViews creates it, so resume, pause and destroy pass null to the action
     * manager if the view was never set up.
     */
    private var actionObserver: ActionRouter? = null


    override fun getLayout(): Int {
        return R.layout.fragment_settings_menu
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        try {

            applyStyling()

            // When the flag is true, every decoration is removed, including the padding one from
            // setupDecoration, and a single divider takes its place. When the flag is false, the
            // decorations are left unchanged.
            val configEnableDivider = recyclerView?.context?.resources?.getBoolean(R.bool.flag_settings_showDividers)
            if(configEnableDivider == true) {
                recyclerView?.let {
                    while (it.itemDecorationCount > 0) {
                        it.removeItemDecorationAt(0)
                    }
                }
                if(recyclerView?.itemDecorationCount ?: 0 == 0) {
                    recyclerView?.let {
                        it.addItemDecoration(DividerItemDecoration(it.context, DividerItemDecoration.VERTICAL))
                    }
                }
            }

            // Rebinds every row so each is drawn again under the new configuration.
            adapter?.notifyDataSetChanged()
        }catch(t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }

    }

    override fun onResume() {
        super.onResume()

        try {
            // Pairs with disableObserver in onPause, so the observer only acts while the fragment
            // is resumed.
            ReaderManagerInstance.getInstance()?.actionManager?.enableObserver(actionObserver)
        }catch(t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    override fun onDestroy() {
        try {
            // The adapter is released first, and then the observer is removed, before the base
            // class tears down.
            adapter?.onAdapterDestroyed()
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(actionObserver)
        }catch(t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }

        super.onDestroy()
    }

    override fun onPause() {
        try {
            ReaderManagerInstance.getInstance()?.actionManager?.disableObserver(actionObserver)
        }catch(t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        super.onPause()
    }

    override fun setupViews(view: View?) {
        super.setupViews(view)

        try {
            // With a null view nothing is found, and recyclerView, versionText and actionObserver
            // stay null. setupComponents then also skips its work.
            if (view != null) {
                recyclerView = view.findViewById(R.id.settings_menu_recycler)
                val configEnableDivider = view.context?.resources?.getBoolean(R.bool.flag_settings_showDividers)
                recyclerView?.let {
                    // The count check keeps a repeated setup from stacking a second divider on the
                    // same list.
                    if (configEnableDivider == true && it.itemDecorationCount == 0) {
                        it.addItemDecoration(DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL))
                    }
                }

                menuListener?.setupListView(title, recyclerView)

                versionText = view.findViewById(R.id.settings_menu_versionText)
                // Produces text such as "Version 2.4" from the app's version name.
                versionText?.text = "Version ${MiscUtils.getVersionName(view.context)}"

                applyStyling()
                versionText?.setOnClickListener {
                }

                actionObserver = ActionRouter(this, 7)

                ReaderManagerInstance.getInstance()?.actionManager?.addObserver(actionObserver)
            }

        }catch(t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Applies the "reader_primary" background to the root, the list and the label, and
     * "reader_text_primary" text color to the label. It runs at setup and again after each
     * configuration change, so the colors follow the current configuration.
     */
    private fun applyStyling() {
        try {
            SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyBackgroundColor(mRootView, "reader_primary")

            SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyBackgroundColor(recyclerView, "reader_primary")

            SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyTextColor(versionText, "reader_text_primary")
            SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyBackgroundColor(versionText, "reader_primary")

        }catch(e:Exception){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            if (recyclerView != null) {
                // A failure here is reported on its own, and the decoration and adapter are still
                // set up.
                try {
                    recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                } catch (e: Throwable) {
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
                }

                setupDecoration()
                setupAdapter()
            }

        }catch(t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    private fun setupAdapter() {
        try {
            // Each call builds a fresh adapter and replaces whatever the list held before.
            adapter =  SettingsAdapter()
            adapter?.setItemClickListener(DispatchingClickListener(this, 29))
            adapter?.setItems(items)
            recyclerView?.adapter = adapter
        }catch(t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    private fun setupDecoration() {
        try {
            // Only added when the list has no decoration yet. If setupViews already added the
            // divider, this padding decoration is skipped.
            if (recyclerView != null && recyclerView!!.itemDecorationCount == 0) {
                // Both paddings come from the same padding_large dimension, so headers and items
                // get equal spacing.
                val headerPadding = resources.getDimensionPixelSize(R.dimen.padding_large)
                val itemPadding = resources.getDimensionPixelSize(R.dimen.padding_large)

                recyclerView!!.addItemDecoration(SettingsMenuItemDecoration(headerPadding, itemPadding))
            }
        }catch(t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }
}
