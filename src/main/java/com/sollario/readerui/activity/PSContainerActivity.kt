/*
 * Shows one settings screen inside this activity, chosen by the intent extra "fragmentToContain",
 * with the action bar title taken from "activityTitle". doPostOnCreate reads both extras, sets the
 * title, and passes the name to showFragment only when the container is still empty. showFragment
 * maps the name to a fragment and adds it to ps_container_fragmentTarget. setupToolbar applies the
 * stored title again and turns on the up button. Each override catches any Throwable, wraps it in
 * a ContentException tagged "PSContainerActivity" and reports it to NewsstandManager instead of
 * rethrowing it.
 */
package com.sollario.readerui.activity

import android.graphics.PorterDuff
import com.sollario.reader_sdk.activity.BaseToolbarActivity
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.fragment.automation.Fragment_Setting_ForceDeleteEditions
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.fragment.SettingsFragment
import com.sollario.readerui.fragment.settings.CacheSettingsFragment
import com.sollario.readerui.fragment.settings.DownloadSettingsFragment
import com.spreedinc.providers.talrotia.ladailynews.R

class PSContainerActivity : BaseToolbarActivity() {
    /**
     * Title read from the "activityTitle" extra; it is kept here so setupToolbar can apply it
     * again.
     */
    var activityTitle: String? = null;
    /**
     * Holds the fragment last created by showFragment, and stays null until a known name is
     * passed.
     */
    var currentFragment: BaseFragment? = null

    //region BaseActivity Implementations
    override fun getLayout(): Int = R.layout.ps_activity_container;

    override fun loadContent() {
        try {
            // Calls the load callback at once with false; nothing is loaded here before that call,
            // and a null callback is skipped.
            this.mContentLoadCallback?.loaded(false);
        } catch (error: Throwable) {
            // The error is wrapped and reported, not rethrown, so a failing callback does not end
            // the activity.
            val exception = ContentException(ContentException.Reason.EXCEPTION, "PSContainerActivity")
            exception.setInternalException(error)
            NewsstandManager.reportException(exception)
        }
    }

    override fun doPostOnCreate(isRestored: Boolean) {
        super.doPostOnCreate(isRestored)

        try {
            if (null != this.intent && null != this.intent.extras) {
                activityTitle = this.intent.extras?.getString("activityTitle")
                supportActionBar?.title = activityTitle

                val fragmentName = this.intent.extras?.getString("fragmentToContain")
                // The findFragmentById check skips adding when the container already holds a
                // fragment, such as one the fragment manager restored after recreation, so two
                // copies are not stacked.
                if (null != fragmentName && !fragmentName.isBlank()
                    && null == supportFragmentManager.findFragmentById(R.id.ps_container_fragmentTarget)) {
                    this.showFragment(fragmentName);
                    return;
                }
            }
        } catch (error: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "PSContainerActivity")
            exception.setInternalException(error)
            NewsstandManager.reportException(exception)
        }
    }
    //endregion

    override fun setupToolbar(animated: Boolean) {
        super.setupToolbar(animated)

        try {
            supportActionBar?.title = activityTitle
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            // Tints the back icon with ps_defaults_backButton; if no navigation icon is set, the
            // safe call skips this.
            mToolbar.navigationIcon?.setColorFilter(getColor(R.color.ps_defaults_backButton), PorterDuff.Mode.SRC_ATOP);

        } catch (error: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "PSContainerActivity")
            exception.setInternalException(error)
            NewsstandManager.reportException(exception)
        }
    }

    //region Internal Helper Methods
    internal companion object {
    }

    fun showFragment(fragmentName: String) {
        try {
            // An unknown name matches no branch, so currentFragment keeps its old value; on a
            // first call that is null and nothing is added. For example, "cacheOptions" gives a
            // CacheSettingsFragment.
            when (fragmentName) {
                "settings" -> {
                    currentFragment = SettingsFragment()
                }
                "autoDelete" -> {
                    currentFragment = Fragment_Setting_ForceDeleteEditions()
                }
                "downloadOptions" -> {
                    currentFragment = DownloadSettingsFragment()
                }
                "cacheOptions" -> {
                    currentFragment = CacheSettingsFragment()
                }
            }

            if (null != currentFragment) {
                val trans = supportFragmentManager.beginTransaction()
                // The fragment is added with add, not replace, so the doPostOnCreate emptiness
                // check is what prevents duplicates.
                trans.add(R.id.ps_container_fragmentTarget, currentFragment!!);
                // commit schedules the transaction, so the fragment attaches later, not before
                // this method returns.
                trans.commit();
            }
        } catch (error: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "PSContainerActivity")
            exception.setInternalException(error)
            NewsstandManager.reportException(exception);
        }
    }
    //endregion
}
