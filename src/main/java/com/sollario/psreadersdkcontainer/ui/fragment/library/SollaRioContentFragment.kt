/*
 * Base for library screens that show content in a grid RecyclerView with an empty-state panel.
 * setupViews looks up the recycler and empty-state views. setupComponents then creates and
 * registers one ActionRouter with the SDK action manager and installs the subclass's adapter, a
 * grid layout and item spacing. Each resume enables that observer, calls the subclass's
 * loadContent and refreshes the empty views; pause disables the observer and destroy removes it.
 * The editions map, filled through addEdition, is shared with subclasses that pass it to their
 * adapters.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.library

import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.psreadersdk.widget.ItemOffsetDecoration
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.pageprompt.ActionRouter
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.DeviceUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import runnables.ContentRunnable

abstract class SollaRioContentFragment : BaseFragment() {

    protected var recyclerView: RecyclerView? = null
    /**
     * Created once in setupComponents. The same instance is enabled on resume, disabled on pause
     * and removed on destroy.
     */
    protected var actionObserver: ActionRouter? = null
    protected var noContentView: View? = null
    protected var titleView: TextView? = null
    protected var labelView: TextView? = null
    protected var iconView: ImageView? = null
    /**
     * Keyed by edition guid and read by subclasses when they populate their adapters.
     */
    protected val editions = HashMap<String, PageCollection>()

    companion object {

        // Applies the "reader_primary" background to the fragment's root view through the styling
        // manager, passing a colour resolved from the application context. Nothing happens when
        // there is no styling manager.
        @JvmStatic fun applyBackground(fragment: SollaRioContentFragment) {
            ReaderManagerInstance.getInstance().stylingManager?.applyBackgroundColor(fragment.mRootView, "reader_primary", ReaderManagerInstance.getInstance().applicationContext.getColor(R.color.ps_background_fragment_todaysPaper))
        }
    }

    /**
     * The default ignores the action and returns false. Subclasses override it to react to
     * particular actions.
     */
    open fun handleAction(action: Action?): Boolean {
        action?.name
        return false
    }

    fun addEdition(edition: PageCollection) {
        try {
            // A later edition with the same guid replaces the earlier one.
            editions[edition.editionGuid] = edition
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Portrait gives 2 columns on phones and 3 otherwise; any other orientation gives 3 on phones
     * and 4 otherwise, so a tablet in landscape gets 4 columns. Returns null if building fails.
     */
    protected fun createLayoutManager(): GridLayoutManager? {
        try {
            val orientation = resources.configuration.orientation
            var columns = 2
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                columns = if (DeviceUtils.isPhone(context)) {
                    2
                } else {
                    3
                }
            } else {
                columns = if (DeviceUtils.isPhone(context)) {
                    3
                } else {
                    4
                }
            }
            return GridLayoutManager(context, columns)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    protected abstract fun createAdapter(): RecyclerView.Adapter<*>?

    protected abstract fun loadContent()

    protected open fun refreshEmptyViews() {
        try {
            // Each view only posts a ContentRunnable here, so that work runs later on the view's
            // queue. Subclasses that override this method assign their own values after calling
            // it.
            titleView?.post(ContentRunnable(this, 1))
            labelView?.post(ContentRunnable(this, 2))
            iconView?.post(ContentRunnable(this, 3))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    public override fun doOnPostResume(resumed: Boolean) {
        super.doOnPostResume(resumed)
        try {
            SdkManagerInstance.sdkManager?.readerManager?.actionManager?.enableObserver(actionObserver)
            // Runs on every resume, so content is reloaded each time the fragment returns to the
            // foreground.
            loadContent()
            refreshEmptyViews()

            try {
                mRootView?.post(ContentRunnable(this, 0))
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        try {
            SdkManagerInstance.sdkManager?.readerManager?.actionManager?.removeObserver(actionObserver)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    public override fun onPause() {
        // The observer stays registered while paused; only onDestroy removes it.
        SdkManagerInstance.sdkManager?.readerManager?.actionManager?.disableObserver(actionObserver)
        super.onPause()
    }

    protected fun scrollToTop() {
        // Posted, so the scroll runs later on the recycler view's queue rather than inside the
        // action handling.
        recyclerView?.post(ContentRunnable(this, 4))
    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            // Skipped when the fragment is not attached, since the steps below need its resources
            // and context.
            if (isAdded) {
                // The null check keeps repeated setup from registering a second observer.
                if (actionObserver == null) {
                    actionObserver = ActionRouter(this, 10)
                    SdkManagerInstance.sdkManager?.readerManager?.actionManager?.addObserver(actionObserver)
                }
                // The adapter is rebuilt on each setup. A null from createAdapter leaves the
                // recycler view without one.
                recyclerView?.adapter = createAdapter()
                recyclerView?.layoutManager = createLayoutManager()
                recyclerView?.apply {
                    // The spacing decoration is added only when none exists, which keeps repeated
                    // setup from stacking offsets.
                    if(itemDecorationCount == 0) {
                        // The large padding dimension is used for both offsets.
                        context?.resources?.getDimensionPixelSize(R.dimen.padding_large).let {
                            if(it != null) {
                                addItemDecoration(ItemOffsetDecoration(it, it, true))
                            }
                        }
                    }
                }
                createLayoutManager()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun setupViews(view: View?) {
        super.setupViews(view)
        view?.let {
            try {
                recyclerView = it.findViewById(R.id.sollaRio_contentRecycler)
                noContentView = it.findViewById(R.id.sollaRio_noContentAvailable)
                // Empty-state children are looked up only inside the no-content view. If that view
                // is missing they stay null and refreshEmptyViews is not called here.
                noContentView?.let {
                    titleView = it.findViewById(R.id.sollaRio_noContentAvailable_title)
                    labelView = it.findViewById(R.id.sollaRio_noContentAvailable_label)
                    iconView = it.findViewById(R.id.sollaRio_noContentAvailable_icon)

                    refreshEmptyViews()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
