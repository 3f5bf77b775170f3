/*
 * Shows one tab per Tab inside a LinearLayout and tracks which tab id is active. Each tab is an
 * inflated child with an icon and a label. addTab appends to tabs and to the children together, so
 * a child's index is also its tab's index, and the click handler, selectTab and updateTabView all
 * rely on that. A tap first tells TabClickListener, then sets activeTabId, which restyles every
 * tab and notifies OnTabSelectedListener. The active id is kept across state saves by SavedState,
 * and restoring it restyles the tabs without notifying.
 */
package com.selrator

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.views.BadgeDrawable
import com.evrerel.text.WpTextAppearanceSpan

class NavigationPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs, 0) {

    /**
     * Index i matches child view i because addTab appends to both, so changing this list without
     * changing the children to match misaligns clicks and styling.
     */
    val tabs: MutableList<Tab> = arrayListOf()

    /**
     * Backing store for activeTabId, -1 until a selection or a restore; restore writes it directly
     * to skip the setter's notification.
     */
    private var activeTabIdValue: Int = -1

    private val tabClickHandler: OnClickListener = object : OnClickListener {
        override fun onClick(view: View?) {
            // The child's position is the tab index, so a tap on the second child yields tabs[1];
            // a view that is not a child gives -1 and is ignored.
            val index = indexOfChild(view)
            if (index >= 0) {
                val tab = tabs[index]
                // The click listener runs before the selection changes, so it still sees the
                // previous activeTabId; the assignment then restyles and notifies even when the
                // same tab is tapped again.
                tabClickListener?.onTabClick(tab)
                activeTabId = tab.id
            }
        }
    }

    var tabClickListener: TabClickListener? = null

    var onTabSelectedListener: OnTabSelectedListener? = null

    var activeTabId: Int
        get() = activeTabIdValue
        set(value) {
            activeTabIdValue = value
            // The id is stored even when no tab has it, and in that case selectTab neither
            // restyles nor notifies.
            selectTab(value, true)
        }

    fun addTab(tab: Tab) {
        tabs.add(tab)
        // Inflating with this panel as root attaches the new tab as the last child, matching the
        // tab just appended to tabs.
        View.inflate(context, R.layout.nav_panel_tab, this);
        if (findViewById<View>(R.id.mc_tab_icon) as? ImageView == null)
            throw IllegalStateException("NavigationPanelView.Tab layout must have ImageView for tabs with id=\"@id/tab_icon\"");
        if (findViewById<View>(R.id.mc_tab_text) as? TextView == null)
            throw IllegalStateException("NavigationPanelView.Tab layout must have TextView for tabs with id=\"@id/tab_text\"");
        val child = getChildAt(childCount - 1);

        child.setOnClickListener(this.tabClickHandler);
        setTabTitle(tab, child.findViewById<TextView>(R.id.mc_tab_text))
        val iconView = child.findViewById<ImageView>(R.id.mc_tab_icon)
        val icon: Drawable? = context.getDrawable(tab.iconRes)
        val badge = BadgeDrawable(context)
        badge.setNumber(1)
        // Layer 0 holds the tab icon, layer 1 the badge
        val tabDrawable = LayerDrawable(arrayOf(icon, badge))
        // Layer ids equal to their indices let updateTabView find the icon and badge with
        // findDrawableByLayerId.
        tabDrawable.setId(0, 0)
        tabDrawable.setId(1, 1)
        iconView.setImageDrawable(tabDrawable)
        updateTabView(child, tab, false);
    }

    /**
     * With null, only the title, content description and badge are refreshed; true tints with
     * selectedColorRes; false tints with deselectedColorRes only when it is not noColorRes, else
     * tint and label color stay as they were.
     */
    private fun updateTabView(view: View, tab: Tab, selected: Boolean?) {
        val labelView = view.findViewById<TextView>(R.id.mc_tab_text)
        val iconView = view.findViewById<ImageView>(R.id.mc_tab_icon)
        setTabTitle(tab, labelView)
        val deselectedColorRes = tab.deselectedColorRes

        view.contentDescription = tab.label

        var colorFilter: PorterDuffColorFilter? = null
        val tabDrawable = iconView.drawable as LayerDrawable
            val drawable = tabDrawable.findDrawableByLayerId(0)
            val d = tabDrawable.findDrawableByLayerId(1) as BadgeDrawable
            d.setNumber(-1)
            selected?.let {
                if (selected) {
                    val selectedColor = context.getColor(tab.selectedColorRes)
                    // mutate keeps this filter from spreading to other drawables that share the
                    // icon's constant state.
                    drawable?.mutate()
                    colorFilter = PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_IN)
                    drawable?.colorFilter = colorFilter
                    labelView.setTextColor(context.getColor((R.color.bottom_nav_selected_text_color)))
                } else if (deselectedColorRes != noColorRes) {
                    val color = context.getColor(deselectedColorRes)
                    drawable?.mutate()
                    colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
                    drawable?.colorFilter = colorFilter
                    labelView.setTextColor(context.getColor((R.color.bottom_nav_deselected_text_color)))
                }
                iconView.setImageDrawable(tabDrawable)
            }
    }

    /**
     * indexOfFirst gives -1, not null, when no tab has the id.
     */
    fun indexOfTabId(tabId: Int): Int? {
        return tabs.indexOfFirst { it.id == tabId }
    }

    private fun selectTab(tabId: Int, notify: Boolean) {
        val tab: Tab? = tabs.firstOrNull { it.id == tabId }
        // Example: tabs with ids 3, 7, 9 and tabId 7 give selectedIndex 1, so child 1 is drawn
        // selected and children 0 and 2 deselected.
        val selectedIndex: Int = tab?.let { tabs.indexOf(it) } ?: -1
        if (tab != null) {
            val childCount: Int = childCount
            // Each child is restyled against tabs at the same index, which needs tabs to be at
            // least as long as the child count.
            if (childCount > 0) {
                var i = 0
                val loopUntil = childCount - 1
                while (true) {
                    val childAt = this.getChildAt(i)
                    this.updateTabView(childAt, this.tabs[i], i == selectedIndex)
                    if (i == loopUntil) {
                        break
                    }
                    ++i
                }
            }
        }
        if (notify && tab != null) {
            this.onTabSelectedListener?.onTabSelected(tab)
        }
    }

    private fun setTabTitle(tab: Tab, textView: TextView) {
        var titleText: SpannableStringBuilder? = null
        // A null or empty label clears the text; otherwise a span over the whole label applies
        // textAppearanceRes.
        if (!TextUtils.isEmpty(tab.label)) {
            titleText = SpannableStringBuilder(tab.label)
            titleText.setSpan(WpTextAppearanceSpan(context, tab.textAppearanceRes), 0, titleText.length, 33)
        }

        textView.text = titleText
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is NavigationPanelView.SavedState) {
            return
        } else {
            super.onRestoreInstanceState(state.superState)
            this.activeTabIdValue = state.selectedTabId
            // notify is false so restoring fires no listener; if no tabs are added yet, the id is
            // kept but nothing is restyled.
            this.selectTab(activeTabIdValue, false)
        }

    }

    override fun onSaveInstanceState(): Parcelable? {
        return NavigationPanelView.SavedState(activeTabIdValue, super.onSaveInstanceState())
    }

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab)
    }

    interface TabClickListener {
        fun onTabClick(tab: Tab)
    }

    data class Tab(
        val id: Int,
        val label: String?,
        @DrawableRes val iconRes: Int,
        @StyleRes val textAppearanceRes: Int,
        @ColorRes val selectedColorRes: Int,
        @ColorRes val deselectedColorRes: Int
    )

    class SavedState : View.BaseSavedState {
        val selectedTabId: Int

        constructor(selectedTabId: Int, parcelable: Parcelable?) : super(parcelable) {
            this.selectedTabId = selectedTabId
        }

        constructor(parcel: Parcel) : super(parcel) {
            this.selectedTabId = parcel.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            // The id is written after the superclass data, the same order the Parcel constructor
            // reads it back.
            out.writeInt(this.selectedTabId)
        }

        companion object CREATOR : Parcelable.Creator<NavigationPanelView.SavedState> {
            override fun createFromParcel(source: Parcel): SavedState {
                return SavedState(source)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * deselectedColorRes value meaning no deselected tint, which makes updateTabView skip
         * coloring.
         */
        const val noColorRes = 0
    }
}
