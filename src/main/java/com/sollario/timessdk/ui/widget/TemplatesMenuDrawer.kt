/*
 * A right-edge settings drawer that shows config-driven settings groups as tabs over a pager, with
 * header and footer navigation bars, and slides to a child container when a toolbar item opens a
 * sub-menu. During init a listener is registered with the reader's action manager:
 * OPEN_CUSTOM_MENU pushes a SettingsMenuFragment and its title onto two stacks and flips forward,
 * and OPEN_CUSTOM_VIEW pops them and flips back once the fragment stack is empty. Each push or pop
 * re-applies item states to both bars, and openDrawer clears the stacks so the drawer always opens
 * at the root pages. setupViews must run before the tab, pager and toolbar setup, because they use
 * the views it looks up. Every failure is caught and passed to ReaderManager.reportError instead
 * of being thrown.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sollario.configlib.model.ItemGroup
import com.sollario.configlib.model.Settings
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.menu.PSMenuDrawer
import com.sollario.reader_sdk.component.menu.PSMenuView
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.adapter.SettingsPagerAdapter
import com.sollario.timessdk.ui.fragment.reader.menu.SettingsMenuFragment
import com.sollario.utilities.ColourUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import java.util.Stack

/**
 * Drawer whose layout must contain the ids looked up in setupViews and getMenuView; the state
 * fields below stay null until setupViews or init assigns them.
 */
open class TemplatesMenuDrawer @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) : PSMenuDrawer(context, attrs) {
    // Toolbar Header
    open var mToolbarHeader: TemplateNavigationBar? = null

    // Bottom bar, set up from the config footer, or hidden when the footer has no items.
    open var mToolbarFooter: TemplateNavigationBar? = null

    // Tabs showing one entry per settings group; hidden when there is at most one group.
    open var mTabStrip: TabLayout? = null
    open var mPager: ViewPager? = null

    // Adapter
    open var mAdapter: SettingsPagerAdapter? = null
    // Container that the child-menu fragments are added to, one on top of another.
    open var mDrawerChildContainer: ViewGroup? = null
    // Child 0 holds the root pages; showing a later child means a child menu is open.
    open var mDrawerFlipper: ViewFlipper? = null

    // Kept so onDestroy can unregister the same instance that init registered.
    open var mActionListener: IActionListener? = null
    // Titles of the open child menus, used to restore the parent title on back; a title is pushed
    // only when the action carries TITLE, so this stack can be shorter than the fragment stack.
    open var mTitleStack: Stack<String>? = null
    // Child-menu fragments in the order they were opened; its size decides when navigateBack
    // returns the flipper to the root.
    open var mFragmentStack: Stack<Fragment>? = null

    open var mHeaderDivider:View? = null


    // Resolves the menu view by id from the inflated layout; the view with that id must be a
    // PSMenuView or the cast fails.
    override fun getMenuView(context: Context): PSMenuView {
        return findViewById(R.id.drawer_container)
    }

    // Depth-first search that returns the first TextView found, checking each child subtree in
    // order before the next one. For a tab view holding an ImageView and then a TextView, the
    // ImageView subtree yields null and the TextView is returned. Null input or a tree with no
    // TextView gives null.
    private fun findFirstTextView(v: View?): TextView? {
        try {
            if (v is ViewGroup) {
                val vg = v as ViewGroup?
                for (i in 0 until vg!!.childCount) {
                    val tv = findFirstTextView(vg.getChildAt(i))
                    if (tv != null)
                        return tv
                }
            } else if (v is TextView) {
                return v
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, ex))
        }

        return null
    }

    // In the layout editor (isInEditMode) the stacks are not created and no listener is
    // registered, so the stack and flipper methods find null stacks. At runtime the listener sends
    // OPEN_CUSTOM_MENU to openSettingsFragment and OPEN_CUSTOM_VIEW to navigateBack, and ignores
    // all other actions.
    override fun init(context: Context) {
        super.init(context)
        try {
            if (!isInEditMode) {
                mTitleStack = Stack()
                mFragmentStack = Stack()
                defaultGravity = Gravity.END
                mActionListener = IActionListener { action ->
                    when (action.name) {
                        Action.ActionName.OPEN_CUSTOM_MENU -> openSettingsFragment(action.params)
                        Action.ActionName.OPEN_CUSTOM_VIEW -> navigateBack(action.params)
                        else -> {
                        }
                    }
                    false
                }
                // Add and enable are done in this order here and undone in reverse order in
                // onDestroy.
                ReaderManagerInstance.getInstance().actionManager.addObserver(mActionListener)
                ReaderManagerInstance.getInstance().actionManager.enableObserver(mActionListener)
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, ex))
        }

    }

    // Builds the footer bar when the footer config has items; otherwise hides it. The hide is
    // posted so that it runs after the current layout pass. Nothing happens when the bar view or
    // the footer config is missing.
    private fun setupToolbarFooter() {
        try {
            if (mToolbarFooter != null && mConfig?.footer != null)
                if (mConfig.footer.items.itemCount > 0) {
                    // The listener is an empty object, so this drawer adds no handling for bar
                    // events of its own.
                    mToolbarFooter?.setup(mConfig.footer, object : PSNavigationBarView.INavigationBarListener {})
                } else {
                    mToolbarFooter?.post {
                        try {
                            mToolbarFooter?.hideToolbar(true)
                        } catch (ex: Throwable) {
                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                                    this.javaClass.simpleName, ex))
                        }
                    }
                }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, ex))
        }

    }

    /**
     * Setup the toolbar view with items from config.
     */
    private fun setupToolbarHeader() {
        // Same logic as setupToolbarFooter, applied to the header bar and header config.
        try {
            if (mToolbarHeader != null && mConfig?.header != null)
                if (mConfig.header.items.itemCount > 0) {
                    mToolbarHeader?.setup(mConfig.header, object : PSNavigationBarView.INavigationBarListener {})
                } else {
                    mToolbarHeader?.post {
                        try {
                            mToolbarHeader?.hideToolbar(true)
                        } catch (ex: Throwable) {
                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                                    this.javaClass.simpleName, ex))
                        }
                    }
                }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, ex))
        }

    }

    // Runs only when MEDIA_OBJECT is a ToolbarItem whose childItems is not null; an empty child
    // list still opens an empty fragment. Order: push the title and fragment, update both bars to
    // the child-menu state (meta's TITLE relabels ChangeTitle items), add the fragment to the
    // child container, then flip. A TITLE that is not a String pushes null.
    fun openSettingsFragment(meta: HashMap<Action.ActionParam, Any>) {
        try {
            if (meta.containsKey(Action.ActionParam.MEDIA_OBJECT)) {
                val item = meta[Action.ActionParam.MEDIA_OBJECT]
                if (item is ToolbarItem) {
                    val items: List<IConfigItem>? = item.childItems
                    if (items != null) {
                        val fragment = SettingsMenuFragment()
                        fragment.items = items.toMutableList()

                        if (meta.containsKey(Action.ActionParam.TITLE)) {
                            val titleObj = meta[Action.ActionParam.TITLE]
                            val title: String? = if (titleObj is String) titleObj else null
                            mTitleStack?.push(title)
                        }

                        mFragmentStack?.push(fragment)

                        updateToolbars(meta, true)

                        // The activity must be an AppCompatActivity; otherwise the cast throws and
                        // the outer catch reports it.
                        val fragmentManager = (activity as AppCompatActivity).supportFragmentManager
                        val transaction = fragmentManager.beginTransaction()

                        // Fragments are added, not replaced, so a nested menu sits above its
                        // parent and removing it uncovers the parent.
                        transaction.add(R.id.drawer_childContainer, fragment)

                        transaction.commit()

                        animateToNextView()
                    }
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, ex))
        }

    }

    // Flips forward only from child 0. A second nested menu therefore stays on the same child and
    // only adds a fragment to the container.
    private fun animateToNextView() {
        try {
            if (mDrawerFlipper != null) {
                val index = mDrawerFlipper!!.indexOfChild(mDrawerFlipper?.currentView)
                if (index == 0) {
                    mDrawerFlipper?.setInAnimation(context, R.anim.fab_slide_in_from_right)
                    mDrawerFlipper?.setOutAnimation(context, R.anim.fab_slide_out_to_left)
                    mDrawerFlipper?.showNext()
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, ex))
        }

    }

    // Meta belongs to the caller and is changed here: when it has no TITLE, the current title is
    // popped and the parent title, if any, is written into it. Example: titles [A, B] give meta
    // TITLE = A and leave [A].
    fun navigateBack(meta: HashMap<Action.ActionParam, Any>) {
        try {
            // go back one level, or close the drawer when already at the root view
            if (mDrawerFlipper != null && mDrawerFlipper!!.displayedChild > 0) {
                if (!meta.containsKey(Action.ActionParam.TITLE)) {
                    if (mTitleStack != null && !mTitleStack!!.isEmpty()) {
                        mTitleStack?.pop()
                    }
                    if (mTitleStack != null && !mTitleStack!!.isEmpty()) {
                        val title = mTitleStack?.peek()
                        meta.put(Action.ActionParam.TITLE, title as Any)
                    }
                }

                var fragment: Fragment? = null
                fragment = mFragmentStack?.pop()
                // The popped fragment is removed from the child container. The size is checked
                // after the pop: when the stack drops to 0, the flipper goes back to the root;
                // otherwise it stays put and the previous child menu shows again.
                if (fragment != null) {
                    val fragmentManager = (activity as AppCompatActivity).supportFragmentManager
                    val transaction = fragmentManager.beginTransaction()

                    transaction.remove(fragment)
                    transaction.commit()
                }
                // Toolbars are refreshed only on return to the root, with isChildMenu false, and
                // the slide animations mirror the ones used in animateToNextView.
                if ((mFragmentStack?.size ?: 0) == 0) {
                    updateToolbars(meta, false)

                    mDrawerFlipper?.setInAnimation(context, R.anim.fab_slide_in_from_left)
                    mDrawerFlipper?.setOutAnimation(context, R.anim.fab_slide_out_to_right)
                    mDrawerFlipper?.showPrevious()
                }
            } else {
                // At the root view, or without a flipper, a back action closes the drawer.
                closeDrawer()
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, ex))
        }

    }

    // Sets the item states of each bar and then runs its setup again, so the rebuilt bars use the
    // new states and labels. The flag is "ShowWhenPushed" for a child menu and empty for the root.
    // A null meta changes no labels.
    private fun updateToolbars(meta: HashMap<Action.ActionParam, Any>?, isChildMenu: Boolean) {
        try {
            val stateFlag = (if (isChildMenu) "ShowWhenPushed" else "")

            applyBarStates(mConfig.header, stateFlag, mToolbarHeader, meta)
            setupToolbarHeader()

            applyBarStates(mConfig.footer, stateFlag, mToolbarFooter, meta)
            setupToolbarFooter()
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, ex))
        }

    }

    // The listener is unregistered before the parent cleanup, so no actions reach this drawer
    // during or after its teardown.
    override fun onDestroy() {
        try {
            ReaderManagerInstance.getInstance().actionManager.disableObserver(mActionListener)
            ReaderManagerInstance.getInstance().actionManager.removeObserver(mActionListener)
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, ex))
        }

        super.onDestroy()
    }

    // Returns to the root before the drawer opens: both stacks are cleared, the flipper goes back
    // to child 0, and the bars are reset to the root state with no title change.
    override fun openDrawer() {
        try {
            //reset flipper
            mTitleStack?.clear()
            mFragmentStack?.clear()
            mDrawerFlipper?.displayedChild = 0
            updateToolbars(null, false)
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, ex))
        }

        super.openDrawer()
    }

    /**
     * Parse the items in the list of menu items to get their states by position in the list (simple item (or group of items) state tracking)
     */
    private fun buildItemStates(items: List<IConfigItem>?, stateFlag: String?, meta: HashMap<Action.ActionParam, Any>?): SparseArray<Any>? {
        // Each item is cast to ToolbarItem; any other type throws, the catch reports it, and the
        // result is null. Null input also gives null, while an empty list gives an empty array.
        if (items != null) {
            try {
                val states = SparseArray<Any>()
                var childItems: List<IConfigItem>?

                for (item in items) {
                    // Each item's currentState is reset to DEFAULT, so states from a previous push
                    // or pop do not carry over.
                    val currentItem = item as ToolbarItem
                    childItems = currentItem.childItems
                    // reset to the default state
                    currentItem.currentState = PSConfigItemState.ITEM_STATE.DEFAULT

                    //update the label of ChangeTitle items with the title in meta
                    if (currentItem.action == "ChangeTitle" && meta != null && meta.containsKey(Action.ActionParam.TITLE)) {
                        val titleObj = meta[Action.ActionParam.TITLE]
                        val title = if ((titleObj is String)) titleObj else null

                        // The TITLE from meta becomes the label of the DEFAULT state, the state
                        // that was just set, so the bar displays the title of the menu being
                        // shown.
                        val states = currentItem.states
                        val state = if (states != null)
                            states[currentItem.currentState] as PSConfigItemState?
                        else
                            null

                        state?.label = title
                    }

                    // The key is the position from indexOf, so equal items share the first index.
                    // Example: [back, title, close] gives {0: DEFAULT, 1: DEFAULT, 2: DEFAULT}.
                    states.put(items.indexOf(currentItem), currentItem.currentState)
                    // Child items are reset and relabelled in place by the recursive call; only
                    // this level's positions go into the array that is returned.
                    if (childItems != null && !childItems.isEmpty())
                        buildItemStates(childItems, stateFlag, meta)
                }
                return states
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                        this.javaClass.simpleName, ex))
            }

        }

        return null
    }

    /**
     * Apply the item states of a navigation bar config to the given navigation bar.
     *
     * @param config    : navigation bar config (header/footer etc)
     * @param stateFlag : state flag based on lifecycle event
     * @param navbar    : navigation bar to update
     * @param meta  : metadata to change views states
     */
    private fun applyBarStates(config: IConfigNavigationBar?, stateFlag: String?, navbar: TemplateNavigationBar?, meta: HashMap<Action.ActionParam, Any>?) {
        // Does nothing unless the config has at least one item. Left, middle and right are handled
        // separately, and each group is passed to the bar only when its state array is not empty.
        try {
            var navStates: SparseArray<Any>?

            val items = if (config != null) config.items else null
            if (items != null && items.itemCount > 0) {
                navStates = buildItemStates(items.left, stateFlag, meta)
                if (navStates != null && navStates.size() != 0)
                    navbar?.updateLeftStates(navStates)

                navStates = buildItemStates(items.middle, stateFlag, meta)
                if (navStates != null && navStates.size() != 0)
                    navbar?.updateMiddleStates(navStates)

                navStates = buildItemStates(items.right, stateFlag, meta)
                if (navStates != null && navStates.size() != 0)
                    navbar?.updateRightStates(navStates)
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, ex))
        }

    }

    // Left empty on purpose, because this drawer shows its settings menus through the pager and
    // child fragments.
    override protected fun setupListViews():Unit {
        //Abstract method not supported by settings page menu handling
    }

    /**
     * Subclass to attach whatever views are required for this settings menu implementation.
     * This represents the base menuView build, all subclasses requiring more detail setup should override this method.
     *
     * @param context: Activity context
     */
    override
    // The parent setup runs first. Everything after it applies only when the config is a Settings.
    // Tabs and pager are set up only when there are groups, while both bars are set up in every
    // case.
    fun setupMenuView(context: Context?) {
        super.setupMenuView(context)

        try {
            if (mConfig is Settings) {
                setupViews(context)

                val pages = (mConfig as Settings).groups
                if (pages != null && !pages.isEmpty()) {
                    setupTabStrip(pages)
                    setupPager(pages)
                }

                setupToolbarHeader()
                setupToolbarFooter()
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, ex))
        }

    }

    // Creates an adapter only when the activity is an AppCompatActivity; otherwise mAdapter stays
    // null and the pager gets a null adapter. The menu listener has empty methods, so selecting an
    // item in a page causes no action here.
    open fun setupPager(pages: List<ItemGroup>?) {
        try {
            if (pages != null && !pages.isEmpty()) {
                val activity = activity
                var fragmentManager: FragmentManager? = null

                val compatActivity = if (activity is AppCompatActivity) activity else null
                if (compatActivity != null)
                    fragmentManager = compatActivity.supportFragmentManager

                mAdapter = if (fragmentManager != null) SettingsPagerAdapter(fragmentManager) else null
                mAdapter?.pages = pages
                mAdapter?.menuRecyclerListener = object : SettingsPagerAdapter.MenuRecyclerListener {
                    override fun onMenuItemSelected(item: IConfigItem, customView: View, parent: ViewGroup) {
                    }

                    override fun onMenuInit(container: View) {
                    }
                }

                mPager?.adapter = mAdapter
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, ex))
        }
    }

    // Shows the tabs only when there are at least two groups, and makes the selected tab label
    // bold and unselected labels normal.
    open fun setupTabStrip(pages: List<ItemGroup>?) {
        try {
            //hide tabstrip if only 1 tab
            if (pages != null && !pages.isEmpty() && pages.size > 1) {
                if (mTabStrip?.visibility != View.VISIBLE) { // only show if not already visible
                    mTabStrip?.visibility = View.VISIBLE
                }
            } else {
                if (mTabStrip?.visibility != View.GONE) { // only hide if not already gone
                    mTabStrip?.visibility = View.GONE
                }
            }

            // bold the selected tab label and report the shown view
            if (mTabStrip != null) {
                // A listener is added on every call, so calling this method more than once adds
                // more listeners.
                mTabStrip?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        val tabLabel = findFirstTextView(tab?.view)
                        tabLabel?.setTypeface(null, Typeface.BOLD)
                        try {
                            // SHOWN_VIEW is sent only while the drawer is open. It carries the
                            // default params and, when present, the selected tab's text as
                            // CUSTOM_VIEW; the position comes from the tab strip, not from the tab
                            // argument.
                            if (isDrawerOpen()) {
                                val action = Action(Action.ActionName.SHOWN_VIEW, this@TemplatesMenuDrawer.javaClass.simpleName)
                                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
                                var index = 0
                                if (mTabStrip != null)
                                    index = mTabStrip!!.selectedTabPosition
                                val selectedTab = mTabStrip?.getTabAt(index)
                                if (selectedTab != null) {
                                    val tabText = selectedTab.text
                                    if (tabText != null)
                                        action.addParam(Action.ActionParam.CUSTOM_VIEW, tabText)
                                }
                                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
                            }
                        } catch (ex: Throwable) {
                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                                    this@TemplatesMenuDrawer.javaClass.simpleName, ex))
                        }

                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                        val tabLabel = findFirstTextView(tab?.view)
                        tabLabel?.setTypeface(null, Typeface.NORMAL)
                    }

                    override fun onTabReselected(tab: TabLayout.Tab) {

                    }
                })
            }

            val colour = ColourUtils.parse(SdkManagerInstance.getInstance()?.configModel?.app?.theme?.background)
            val tabIndicator = context.getDrawable(R.drawable.custom_tab_indicator)
            // mutate makes sure the colour filter affects only this drawable instance and not
            // other users of the same resource.
            val wrappedTabIndicator = tabIndicator?.mutate()
            // SRC_ATOP tints the indicator's opaque pixels with the theme background colour.
            wrappedTabIndicator?.colorFilter = PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP)
            mTabStrip?.setSelectedTabIndicator(wrappedTabIndicator)

            //custom strip colour
            val settingsColour = ColourUtils.parse(SdkManagerInstance.getInstance()?.configModel?.app?.theme?.text)
            // Unselected tabs use the secondary text colour, with the theme text colour as its
            // fallback, and the selected tab uses the primary colour. Both fall back to black when
            // there is no styling manager.
            val reader_text_secondary = ReaderManagerInstance.getInstance().stylingManager?.getColor("reader_text_secondary", settingsColour) ?: Color.BLACK
            val reader_text_primary = ReaderManagerInstance.getInstance().stylingManager?.getColor("reader_text_primary") ?: Color.BLACK //primary text

            mTabStrip?.setTabTextColors(reader_text_secondary, reader_text_primary)

            //styling
            ReaderManagerInstance.getInstance().stylingManager?.applyBackgroundColor(mTabStrip, "reader_primary")
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, ex))
        }

    }

    // Looks up every view that the other setup methods use. Any id missing from the layout leaves
    // its field null, and the null-safe calls elsewhere then do nothing.
    open fun setupViews(context: Context?) {
        try {
            mToolbarHeader = findViewById(R.id.drawer_toolbar_header)
            mToolbarFooter = findViewById(R.id.drawer_toolbar_footer)
            mTabStrip = findViewById(R.id.drawer_itemGroups)
            mPager = findViewById(R.id.drawer_pager)
            mDrawerChildContainer = findViewById(R.id.drawer_childContainer)
            mDrawerFlipper = findViewById(R.id.drawer_viewFlipper)
            mHeaderDivider =  findViewById(R.id.divider)
            if (resources.getBoolean(R.bool.flag_settings_showDividers)){
                mHeaderDivider?.visibility = View.VISIBLE
            } else {
                // INVISIBLE hides the divider but keeps its space in the layout, so the header
                // height does not change with the flag.
                mHeaderDivider?.visibility = View.INVISIBLE
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, ex))
        }

    }

    companion object {
        private val DEFAULT_FLAGS = 0
    }

}
