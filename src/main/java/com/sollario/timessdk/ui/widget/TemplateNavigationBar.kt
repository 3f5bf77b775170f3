/*
 * Extends the reader SDK's config-driven navigation bar so this app's toolbar item types can be
 * built, sized and styled. The base class drives item setup. When it meets a type it does not
 * handle, handleUnexpectedType builds nested containers, logos, section titles, keylines and
 * dates, reading the current section and page collection from the content delegate given to
 * setDelegate. The layout hooks then size each item from its ToolbarItem size multiplied by the
 * SDK text scale, and add background drawables and tints. Most overrides catch any Throwable and
 * report it through ReaderManager.reportError.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.sollario.configlib.model.Padding
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemTextView
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemView
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Navigation bar whose layout is configured through the config file.
 */
open class TemplateNavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PSNavigationBarView(context, attrs) {

    open var mLeftItemPadding: Padding? = null

    open var mRightItemPadding: Padding? = null

    /**
     * Source of the current template section and page collection; section, logo and date items and
     * the stale-label check all read it, and a null delegate gives null or default values.
     */
    open var mContentDelegate: IContentDelegate? = null

    open var hasPushed = false

    open var rel_top_header: RelativeLayout? = null

    /**
     * Layout resource this bar hands to its base view.
     */
    override fun getLayout(): Int {
        return R.layout.templatenavigation_bar_with_tabs
    }

    fun getDelegate(): IContentDelegate? {
        return mContentDelegate
    }

    fun setDelegate(contentDelegate: IContentDelegate?) {
        this.mContentDelegate = contentDelegate
    }

    fun setLeftItemPadding(leftItemPadding: Padding?) {
        this.mLeftItemPadding = leftItemPadding
    }

    fun setRightItemPadding(rightItemPadding: Padding?) {
        this.mRightItemPadding = rightItemPadding
    }

    final override fun init(context: Context) {
        super.init(context)
        try {
            // In layout preview (edit mode) the progress bar lookup is skipped, so mProgressBar
            // stays unset there.
            if (isInEditMode) return

            mProgressBar = mRootView.findViewById(R.id.templateNavigationBar_progressBar)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    final override fun applyBackgroundToAppBarLayout(navigationBar: IConfigNavigationBar?) {
        try {
            // With no app bar layout there is nothing to colour, so the colour lookup is skipped
            // entirely.
            if (mAppBarLayout == null) {
                return
            }

            val backgroundColor = getBackgroundColour(navigationBar)
            // A resolved colour of 0 (also returned when no styling manager exists) leaves the app
            // bar's current background untouched.
            if (backgroundColor == 0) return
            mAppBarLayout?.setBackgroundColor(backgroundColor)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    final override fun getBackgroundColour(navigationBar: IConfigNavigationBar?): Int {
        // The config's settings colour wins when settings exist; otherwise the base class supplies
        // it, and the result is then passed with the "reader_primary" key to the styling manager.
        val backgroundColour = if (navigationBar?.settings != null) navigationBar.settings!!.backgroundColor else super.getBackgroundColour(navigationBar)
        return ReaderManagerInstance.getInstance().stylingManager?.getColor("reader_primary", backgroundColour) ?: return 0
    }

    final override fun checkUnhandledDisplayChange(item: IConfigItem?, state: PSConfigItemState): Boolean {
        // For section items, a display change is needed when the shown label no longer matches the
        // delegate's current section name, e.g. label "Sport" while the section is now "News"
        // returns true.
        if ("section" == item?.type || "bookmarkSection" == item?.type) {
            return state.label != mContentDelegate?.getTemplateSection()?.name
        } else {
            return super.checkUnhandledDisplayChange(item, state)
        }
    }

    final override fun handleUnexpectedType(item: IConfigItem?, state: PSConfigItemState?, delayedItemsCache: SparseArray<PSConfigItemState>?, view: PSNavigationBarItemView?): PSNavigationBarItemView? {
        try {
            if (context != null && item is ToolbarItem) {
                val itemType = item.type

                when {
                    "view" == itemType -> {
                        val subItems = item.items
                        // An empty or missing sub-item list leaves this branch without returning,
                        // so the base handler builds the item instead.
                        if (subItems != null && !subItems.isEmpty()) {
                            // An existing view passed in is reused as the container; only when
                            // none is given is a new nested view created.
                            val holder = view ?: PSNavigationBarNestedItemView(context, null)
                            holder.layoutParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            // The counter rises by the number of sub-items before they are set up
                            // into the container, then falls by one for the container itself, e.g.
                            // three sub-items give a net change of +2.
                            mWaitingCount += subItems.size
                            setupItems(holder.contentView as ViewGroup, delayedItemsCache, subItems)
                            mWaitingCount--
                            return holder
                        }
                    }
                    "logo" == itemType || "bookmarkLogo" == itemType -> {
                        val manager = SdkManagerInstance.instance
                        // The page collection is only used when it is a TemplateEdition; any other
                        // type passes null to getEditionTitle, and the title becomes the state's
                        // image url.
                        val editionTitle = manager?.getEditionTitle(mContentDelegate?.getPageCollection() as? TemplateEdition?)
                        state?.url = editionTitle
                        return setupImageNaviItem(item, state, view)
                    }
                    "section" == itemType || "bookmarkSection" == itemType -> {
                        if (state != null) {
                            val section = mContentDelegate?.getTemplateSection()
                            if (section != null) {
                                state.label = section.name
                                state.textColor = ColourUtils.getPixelFromStringColour(section.colour)
                            } else {
                                // With no current section, the resource title is used with the "|
                                // {{{sectionName}}}" placeholder text removed, and the text is
                                // drawn black.
                                val sectionName = context.getString(R.string.browser_mycontent_sectionTitle)
                                state.label = sectionName.replace("| {{{sectionName}}}", "")
                                state.textColor = Color.BLACK
                            }
                        }
                        return setupTextNaviItem(item, state)
                    }
                    "verticalKeyline" == itemType -> {
                        // Keylines are built here and returned directly, so the counter is
                        // decremented here; a missing state gives a background colour of 0.
                        val holder = PSNavigationBarKeyLineView(context, null)
                        val backgroundColor = state?.backgroundColor ?: 0
                        holder.setBackgroundColor(backgroundColor)
                        mWaitingCount--
                        return holder
                    }
                    "date" == itemType || "bookmarkDate" == itemType -> {
                        val pageCollection = mContentDelegate?.getPageCollection()
                        // The label is the page collection's date, or null when no delegate or
                        // collection exists.
                        state?.label = pageCollection?.date
                        return setupTextNaviItem(item, state)
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }

        // Reached after a caught error or when no branch returned, so the base class still gets a
        // chance to build the item.
        return super.handleUnexpectedType(item, state, delayedItemsCache, view)
    }

    final override fun setupNaviItemContentViewLayoutParams(children: PSNavigationBarItemView?, item: IConfigItem?, state: PSConfigItemState?) {
        try {
            // Items inside a nested container keep their own layout params; reassigning them
            // requests a new layout and skips all background and size handling.
            if (children?.parentView?.getParent() is PSNavigationBarNestedItemView) {
                children.layoutParams = children.layoutParams
                return
            }

            if (item !is ToolbarItem) {
                return super.setupNaviItemContentViewLayoutParams(children, item, state)
            }
            val contentChildView = children?.contentView
            val backgroundColor = state?.backgroundColor
            val itemBackgroundColorString = item.backgroundColor
            // The content view must already have layout params; a null here throws and ends in the
            // catch below.
            val layoutParams = contentChildView?.layoutParams as ViewGroup.LayoutParams

            // When state is null its background colour is null, which is not 0, so the branch
            // still runs and the colour then comes from the item's colour string.
            if (backgroundColor != 0 || !TextUtils.isEmpty(itemBackgroundColorString)) {
                //If has a background provide padding
                if ("text" == item.type) {
                    // Text items get a button-style background with large horizontal padding;
                    // other items get a circular background, and image content also gets icon
                    // padding.
                    val backgroundDrawable = context.getDrawable(R.drawable.button_material_style)
                    // mutate() gives this view its own drawable state, so the later tint does not
                    // spread to other users of the same drawable.
                    children?.background = backgroundDrawable?.mutate()
                    val padding = resources.getDimensionPixelSize(R.dimen.padding_large)
                    children?.setPadding(padding, 0, padding, 0)
                } else {
                    val backgroundDrawable = context.getDrawable(R.drawable.background_white_circular)
                    children?.background = backgroundDrawable?.mutate()
                    if (contentChildView is ImageView) {
                        val defaultPadding = resources.getDimensionPixelSize(R.dimen.toolbar_icon_padding)
                        contentChildView.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding)
                    }
                }

                val colour = if (state != null) state.backgroundColor else ColourUtils.getPixelFromStringColour(itemBackgroundColorString)
                val styleManager = ReaderManagerInstance.getInstance().stylingManager
                if (styleManager != null) styleManager.applyImageTint(children, "reader_secondary", item.name, colour)
                // Backgrounded items wrap their height, though a configured size below can still
                // override it.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            if (item.size != null) {
                // Configured sizes are truncated to whole numbers and then scaled by the text
                // scale, e.g. width 40.7 at scale 1.5 becomes 40 * 1.5 = 60.
                val scale = SdkManagerInstance.instance?.textScale ?: 1f

                val size = item.size
                if (size?.width != null) {
                    val width = (item.size?.width!!.toInt() * scale).toInt()
                    layoutParams.width = width
                }
                // Keylines always fill the bar's height and nested views wrap their content,
                // whatever height is configured.
                if ("verticalKeyline" == item.type) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                } else if ("view" == item.type) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    val size = item.size
                    if (size?.height != null) layoutParams.height = (item.size?.height!!.toInt() * scale).toInt()
                }
                (children?.contentView ?: return).layoutParams = layoutParams
                return
            }

            // Items with no configured size fall back to the base sizing, after any background
            // styling above.
            return super.setupNaviItemContentViewLayoutParams(children, item, state)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    final override fun setupTextNaviItem(item: IConfigItem?, state: PSConfigItemState?): PSNavigationBarItemView {
        // The base class builds the text view; this override only adjusts its font and line
        // handling.
        val textView = super.setupTextNaviItem(item, state)
        try {
            if (textView is PSNavigationBarItemTextView && item is ToolbarItem) {
                val font = item.font
                if (font != null) {
                    val fontManager = ReaderManagerInstance.getInstance().stylingManager
                    (textView.contentView as TextView).typeface = fontManager.getFont(font.name)
                }

                (textView.contentView as? TextView)?.let {
                    //Ensure only one line
                    it.maxLines = 1
                    it.ellipsize = TextUtils.TruncateAt.END
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
        return textView!!
    }

    final override fun setupNaviItemLayoutParams(view: PSNavigationBarItemView?, item: IConfigItem?, state: PSConfigItemState?) {
        try {
            if (item !is ToolbarItem) return super.setupNaviItemLayoutParams(view, item, state)

            val scale = SdkManagerInstance.instance?.textScale ?: 1f


            // Nested containers and their children keep existing LinearLayout params when present;
            // otherwise they get wrapped width and, if a size is set, the scaled height.
            val params = if (view is PSNavigationBarNestedItemView || view?.parentView?.getParent() is PSNavigationBarNestedItemView) {
                val originalParams = view?.layoutParams
                if (originalParams == null) {
                    val size = item.size
                    LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, if (size != null) (item.size?.height!!.toInt() * scale).toInt() else LayoutParams.WRAP_CONTENT)
                } else {
                    originalParams as LinearLayout.LayoutParams
                }
            } else {
                // Top-level items with a size get both dimensions scaled, e.g. 24x24 at scale 2
                // gives 48x48; without a size both wrap.
                if (item.size != null) {
                    val size = item.size
                    LinearLayout.LayoutParams((size?.width!!.toInt() * scale).toInt(), (size.height.toInt() * scale).toInt())
                } else {
                    LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                }    //Default so they can be expanded
            }
            // Every item is centred vertically, and the state's left and right margins are copied
            // onto the params.
            params.gravity = Gravity.CENTER_VERTICAL

            if (state != null) {
                params.leftMargin = state.mMarginLeft
                params.rightMargin = state.mMarginRight
            }
            // Params are computed even for a null view, but only applied when a view exists.
            if (view == null) return
            view.layoutParams = params
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    final override fun getImageViewForType(item: IConfigItem?): PSNavigationBarItemView {
        try {
            // Logo items use the dedicated logo view; all other image items come from the base
            // class.
            if (context != null && ("logo" == item?.type || "bookmarkLogo" == item?.type)) {
                return PSNavigationBarLogoView(context, null)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }

        return super.getImageViewForType(item)
    }

    final override fun handleAction(action: Action?): Boolean {
        try {
            if (action?.name == Action.ActionName.OPEN_CUSTOM_VIEW) {
                val actionParams = action.params
                if (actionParams?.containsKey(Action.ActionParam.CUSTOM_VIEW) == true) {
                    val paramTypeValue = actionParams[Action.ActionParam.CUSTOM_VIEW]
                    if (paramTypeValue is String && !TextUtils.isEmpty(paramTypeValue)) {
                        when (paramTypeValue) {
                            "textsize" -> {
                            }
                            "data" -> {
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
        // The return value always comes from the base handler, so this override never consumes an
        // action on its own.
        return super.handleAction(action)
    }

    /** Hears taps on the bar's toolbar buttons. */
    interface ToolbarClickListener {
        /**
         * Receives the ToolbarItem of the tapped button, which may be null.
         */
        fun onToolbarButtonClick(action: ToolbarItem?)
    }
}
