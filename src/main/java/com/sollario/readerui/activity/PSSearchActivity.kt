/*
 * Search screen that shows a SearchFragment for one edition and reacts to actions sent through the
 * shared action manager. setupArguments copies a non-empty "arg_edition_id" extra into editionId.
 * doPostOnCreate hands that value to the SearchFragment, either the restored one or a new one, and
 * then registers the activity as an observer. The registration follows the lifecycle: it is added
 * in doPostOnCreate, enabled in doPostOnResume, disabled in onPause and removed in onDestroy.
 * handleAction consumes only CLOSE_VIEW and NOT_SUPPORTED. The three config getters all read the
 * search section of the toolbar config. Errors are reported as ContentException tagged
 * "PS_PSSearchActivity".
 */
package com.sollario.readerui.activity

import android.text.TextUtils
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.CustomToolbarActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericViewSettings
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.fragment.SearchFragment
import com.spreedinc.providers.talrotia.ladailynews.R

class PSSearchActivity : CustomToolbarActivity(), IActionListener {
    //region Properties

    var editionId: String? = null

    //endregion Properties

    //region Overrides

    override fun loadContent() {
        try {
            // Calls the load callback at once with false, with no loading work first; a null
            // callback is skipped.
            this.mContentLoadCallback?.loaded(false);
        } catch (error: Throwable) {
            // Any failure is reported and not rethrown, so the screen stays open.
            val exception = ContentException(ContentException.Reason.EXCEPTION, "PS_PSSearchActivity")
            exception.setInternalException(error)
            NewsstandManager.reportException(exception)
        }
    }

    override fun setupHeader(animated: Boolean) {
        try {
            // Looks up the navigation bar only when none is cached yet, then reuses mHeaderNavBar
            // on later calls.
            if (mHeaderNavBar == null) {
                mHeaderNavBar = this.findViewById(R.id.navigationBar)
            }
            // Builds the header from the search header config returned by getConfigHeaderNavBar.
            setupHeaderNavBar(configHeaderNavBar, false, true)
        } catch (error: Exception) {
            // Only Exception is caught here; the error is reported like in the other overrides.
            val exception = ContentException(ContentException.Reason.EXCEPTION, "PS_PSSearchActivity")
            exception.setInternalException(error)
            NewsstandManager.reportException(exception)
        }
    }

    override fun doPostOnCreate(isRestored: Boolean) {
        super.doPostOnCreate(isRestored)

        try {
            // A restored fragment is kept and given the edition again, as its editionId is not saved.
            val restored = supportFragmentManager.findFragmentById(R.id.ps_search_fragmentTarget) as? SearchFragment
            if (restored != null) {
                // The restored fragment only receives editionId; no transaction runs, so it is not
                // added twice.
                restored.editionId = editionId
            } else {
                // A fragment is created only when nothing sits in ps_search_fragmentTarget, and it
                // gets the edition before it is added.
                val fragment = SearchFragment();
                fragment.editionId = editionId
                val trans = supportFragmentManager.beginTransaction()
                trans.add(R.id.ps_search_fragmentTarget, fragment);
                trans.commit();
            }

            // Registers this activity for actions; onDestroy removes it again, so the manager does
            // not keep a reference to a destroyed screen.
            ReaderManagerInstance.getInstance()?.actionManager?.addObserver(this)
        } catch (error: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "PS_PSSearchActivity")
            exception.setInternalException(error)
            NewsstandManager.reportException(exception)
        }
    }

    override fun doPostOnResume(isRestored: Boolean) {
        super.doPostOnResume(isRestored)

        // Turns the observer back on after onPause turned it off.
        ReaderManagerInstance.getInstance()?.actionManager?.enableObserver(this)
    }

    override fun getLayout(): Int = R.layout.ps_activity_search;

    override fun setupArguments() {
        super.setupArguments()

        try {
            this.intent?.extras?.let { extras ->
                val tempEditionId = extras.getString("arg_edition_id", null)
                if (!TextUtils.isEmpty(tempEditionId)) {
                    editionId = tempEditionId
                }
            }
        } catch (error: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "PS_PSSearchActivity")
            exception.setInternalException(error)
            NewsstandManager.reportException(exception)
        }
    }

    /**
     * The settings, header and footer getters all read from config.search, which keeps this
     * screen's layout config separate from other screens.
     */
    override fun getConfigSettings(): PSConfigGenericViewSettings? =
        super<CustomToolbarActivity>.config.search.settings

    override fun getConfigHeaderNavBar(): IConfigNavigationBar =
        super<CustomToolbarActivity>.config.search.header

    override fun getConfigFooterNavBar(): IConfigNavigationBar? =
        super<CustomToolbarActivity>.config.search.footer

    override fun onDestroy() {
        // Removes the observer before super.onDestroy, so no action reaches the activity while it
        // is being torn down.
        ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this)
        super.onDestroy()
    }

    override fun onPause() {
        // Disables the observer before super.onPause; doPostOnResume enables it again.
        ReaderManagerInstance.getInstance()?.actionManager?.disableObserver(this)
        super.onPause()
    }

    //endregion Overrides

    override fun handleAction(action: Action?): Boolean {
        // A null action skips the block and falls through to return false.
        action?.let {
            try {
                when (it.name) {
                    Action.ActionName.CLOSE_VIEW -> {
                        // CLOSE_VIEW is treated as a back press; returning true marks the action
                        // as consumed.
                        this.onBackPressed()
                        return true
                    }
                    Action.ActionName.NOT_SUPPORTED -> {
                        // Unsupported actions go back to the manager's own handler, and the action
                        // still counts as consumed.
                        ReaderManagerInstance.getInstance()?.actionManager?.handleNotSupported(this, it)
                        return true
                    }

                    else -> {}
                }

            } catch (error: Exception) {
                val exception = ContentException(ContentException.Reason.EXCEPTION, "PS_PSSearchActivity")
                exception.setInternalException(error)
                NewsstandManager.reportException(exception)
            }
        }
        // Reached for null actions, other action names, or after a caught exception; false leaves
        // the action unhandled.
        return false
    }
}
