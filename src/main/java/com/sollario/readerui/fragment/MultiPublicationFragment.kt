/*
 * Hosts a ViewPager of publication pages with a TabLayout bound to it, and styles the tabs from
 * optional colour strings through the reader SDK styling manager. setupViews finds both views,
 * builds the adapter through the overridable createPagerAdapter, attaches page and tab listeners,
 * binds the tabs to the pager, then starts the reader manager and applies styling. Styling runs
 * again on every post-resume. setSelectedTabIndex stores an index and rebuilds tab backgrounds and
 * text colours. The index is saved to internal preferences on state save and read back in
 * restoreSelectedTab. Failures are caught and reported, not thrown.
 */
package com.sollario.readerui.fragment

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.fragment.page.edition.pdf.PdfRunnable
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.NewsstandReaderManager
import com.sollario.readerui.component.adapter.PublicationPagerAdapter
import com.sollario.utilities.ColourUtils
import com.spreedinc.providers.talrotia.ladailynews.R

import listener.SelectionListener

/**
 * Helper fragment for Multi-Publications to show a swipe view and scroll options.
 * It's basically just a container for multiple fragments.
 */
open class MultiPublicationFragment : BaseFragment() {

    //Nullable argument extra config
    var primaryColor: String? = null
    /**
     * Used only when non-empty; the parsed colour is passed to applyBackgroundColor for the tab
     * layout together with the key reader_primary_dark.
     */
    var backgroundColor: String? = null
    /**
     * Gates all tab text colouring: while this is empty, applyTabTextColors changes nothing, even
     * if altTextColor is set.
     */
    var textColor: String? = null
    /**
     * When non-empty, its parsed value is the default for the selected tab text colour; when
     * empty, textColor is used instead.
     */
    var altTextColor: String? = null
    var selectionListener: SelectionListener? = null
    /**
     * In dark mode the tab indicator is removed, medium margins are added, each tab gets a tinted
     * drawable background, and unselected text uses the reader_text_primary_dark key.
     */
    var darkMode = false
    var publicationList: ArrayList<*>? = null

    //Views
    var viewPager: ViewPager? = null
    var tabLayout: TabLayout? = null
    private var pagerAdapter: PublicationPagerAdapter? = null

    //Status
    private var selectedTabIndex = -1

    /**
     * If the layout lacks ps_multiGroup_pager or ps_multiGroup_tabLayout, findViewById returns
     * null and the matching ?.let block skips that setup.
     */
    override fun getLayout(): Int = R.layout.ps_fragment_multipublication

    /**
     * Calls applyStyling on every post-resume, including the first, so tab colours are set again
     * each time the fragment resumes.
     */
    override fun doOnPostResume(justCreated: Boolean) {
        super.doOnPostResume(justCreated)
        applyStyling()
    }

    /**
     * When the base class reports the reader manager as missing, it is initialised again through
     * the same path used in setupViews.
     */
    override fun onReaderManagerMissing() {
        super.onReaderManagerMissing()
        initReaderManager()
    }

    override fun setupViews(view: View?) {
        super.setupViews(view)

        try {
            //Init View Pager
            view?.let { thisView ->
                viewPager = thisView.findViewById(R.id.ps_multiGroup_pager)
                viewPager?.let { container ->
                    pagerAdapter = createPagerAdapter()
                    // The page listener is registered before the adapter is set, so it is attached
                    // before any page is shown.
                    container.addOnPageChangeListener(PagePositionListener(this))
                    container.setAdapter(pagerAdapter)
                }

                //Init Tab Layout
                tabLayout = thisView.findViewById(R.id.ps_multiGroup_tabLayout)
                tabLayout?.let { tabs ->
                    tabs.addOnTabSelectedListener(TabSelectionListener(this))
                    if (darkMode) {
                        tabs.setSelectedTabIndicator(null)
                        val tabsLayoutParams = tabLayout?.layoutParams
                        // The margins are changed only for LinearLayout parameters. Reassigning
                        // layoutParams below requests a new layout, so the changed margins take
                        // effect.
                        if (tabsLayoutParams != null && tabsLayoutParams is LinearLayout.LayoutParams) {
                            tabsLayoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.padding_medium)
                            tabsLayoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.padding_medium)
                        }
                        tabLayout?.layoutParams = tabsLayoutParams
                    }
                    // setupWithViewPager builds the tabs from the adapter's page titles, so it
                    // must run after setAdapter above.
                    tabs.setupWithViewPager(viewPager)
                }
            }
            // applyStyling reads ReaderManagerInstance, so initialisation is requested first. Any
            // Throwable in setup is reported as a ContentException tagged with the class simple
            // name.
            initReaderManager()
            applyStyling()
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        //Preferences saving
        ReaderPreferences.getInternalPrefs().edit().putInt("${this::class.java.simpleName}lastSelectedTag", selectedTabIndex).commit()
        super.onSaveInstanceState(outState)
    }

    private fun initReaderManager() {
        try {
            val readerManagerCallback = ReaderManagerListener(this)
            // Initialises the reader manager only when there is no instance or it is not
            // initialised. Otherwise the callback is called directly with true, so the listener
            // runs on both paths.
            if (ReaderManagerInstance.getInstance() == null || !ReaderManagerInstance.getInstance().isInitialized) {
                ReaderManagerInstance.init(NewsstandReaderManager(activity?.application), null) { readerManagerCallback(it) }
            } else {
                readerManagerCallback(true)
            }
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     *  These helpers ensure the view pager and tab layout flow together.
     */
    open fun setSelectedTabIndex(selectedTabIndex: Int) {
        try {
           // The index is stored before refreshTabs runs; failures here are only printed, not
           // reported.
           this.selectedTabIndex = selectedTabIndex
            refreshTabs()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    private fun applyStyling() {
        try {
            val stylingManager = ReaderManagerInstance.getInstance().getStylingManager()
            if (stylingManager != null) {
                //Tab Indicator
                if (!TextUtils.isEmpty(primaryColor)) {
                    // The parsed primaryColor is the default passed to getColor for the
                    // reader_icon_primary key.
                    val tintColour = stylingManager.getColor("reader_icon_primary", ColourUtils.parseColour(primaryColor))
                    tabLayout?.setSelectedTabIndicatorColor(tintColour)
                }

                //Ensure we have a background
                if (!TextUtils.isEmpty(backgroundColor)) {
                    val colour = ColourUtils.parseColour(backgroundColor)
                    stylingManager.applyBackgroundColor(tabLayout, "reader_primary_dark", colour)
                }

                //Tab text colours
                applyTabTextColors()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    open fun restoreSelectedTab() {
        try {
            //Preferences restoring
            selectedTabIndex = ReaderPreferences.getInternalPrefs().getInt("${this::class.java.simpleName}lastSelectedTag", selectedTabIndex)
            // Posted to the pager's message queue, so the runnable runs on a later pass of the UI
            // loop, not inline.
            viewPager?.post(PdfRunnable(this, 7))
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    private fun refreshTabs() {
        try {
            tabLayout?.let {
                for (position in 0 until it.tabCount) {
                    val tab = it.getTabAt(position)
                    // createTabDrawable returns null outside dark mode, so backgrounds are
                    // replaced only in dark mode. Each tab gets its own new drawable.
                    createTabDrawable()?.also { drawable -> tab?.view?.background = drawable }
                    // Tab text is set again only when a TextView exists somewhere inside the tab
                    // view.
                    if (findTextView(tab?.view) != null) {
                        tab?.setText(tab.text)
                    }
                }
            }
            applyTabTextColors()
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     * A depth-first search that returns the first TextView found. It returns null for a null view,
     * or when no descendant is a TextView.
     */
    private fun findTextView(view: View?): TextView? {
        try {
            if (view is ViewGroup) {
                val count = view.childCount
                for (i in 0 until count) {
                    val tv = findTextView(view.getChildAt(i))
                    if (tv != null) return tv
                }
            } else if (view is TextView) {
                return view
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
        return null
    }

    private fun applyTabTextColors() {
        try {
            val stylingManager = ReaderManagerInstance.getInstance().getStylingManager()
            if (stylingManager != null && !TextUtils.isEmpty(textColor)) {
                //Tab Text
                val tabTextColor = ColourUtils.parseColour(textColor)
                // The selected colour resolves reader_text_primary, using altTextColor as the
                // default when set and textColor otherwise.
                val tabSelectedTextColor = stylingManager.getColor("reader_text_primary", if (!TextUtils.isEmpty(altTextColor)) ColourUtils.parseColour(altTextColor) else tabTextColor)
                val tabTextColorName = if (darkMode) "reader_text_primary_dark" else "reader_text_primary"
                val tabUnselectedTextColor = stylingManager.getColor(tabTextColorName, tabTextColor)
                // A resolved value of 0 is treated as missing, so a fully transparent colour also
                // leaves the tab colours unchanged.
                if (tabUnselectedTextColor != 0 && tabSelectedTextColor != 0) {
                    tabLayout?.setTabTextColors(tabUnselectedTextColor, tabSelectedTextColor)
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private fun createTabDrawable(): Drawable? {
        try {
            if (darkMode) {
                val drawable: Drawable? = resources.getDrawable(R.drawable.ps_tab_button_default, null)


                //Default Colour
                var tintColour = ColourUtils.parseColour(primaryColor)

                //Tint selected state to primary colour
                val stylingManager = ReaderManagerInstance.getInstance().getStylingManager()
                if (stylingManager != null) {
                    tintColour = stylingManager.getColor("reader_icon_primary", tintColour)
                }
                if (drawable is StateListDrawable) {
                    var selectedD: Drawable?
                    if (Build.VERSION.SDK_INT >= 29) {
                        val selectedIndex = drawable.findStateDrawableIndex(intArrayOf(android.R.attr.state_selected))
                        selectedD = drawable.getStateDrawable(selectedIndex)
                    } else {
                        val getStateDrawableIndex = StateListDrawable::class.java.getMethod("getStateDrawableIndex", IntArray::class.java)
                        val getStateDrawable = StateListDrawable::class.java.getMethod("getStateDrawable", Int::class.javaPrimitiveType)
                        val selectedIndex = getStateDrawableIndex.invoke(drawable, intArrayOf(android.R.attr.state_selected)) as Int
                        selectedD = getStateDrawable.invoke(drawable, selectedIndex) as Drawable
                    }

                    // SRC_ATOP tints only the selected-state layer and keeps its alpha shape.
                    // mutate() stops the tint from reaching other drawables loaded from the same
                    // resource.
                    selectedD?.mutate()?.colorFilter = PorterDuffColorFilter(tintColour, PorterDuff.Mode.SRC_ATOP)
                }
                return drawable
            }
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
        // Reached outside dark mode and after any failure, so callers must accept null.
        return null
    }

    /**
     * An overridable factory. childFragmentManager nests the page fragments inside this fragment.
     */
    open fun createPagerAdapter(): PublicationPagerAdapter {
        return PublicationPagerAdapter(childFragmentManager)
    }
}
