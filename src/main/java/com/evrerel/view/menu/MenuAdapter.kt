/*
 * Feeds a RecyclerView menu from a flat list of MenuItem objects and picks a row layout by each
 * item's exact class. getItemViewType looks the class up in viewTypeMap, and onCreateViewHolder
 * turns the same numbers back into holder types, so the two must stay in step. Each holder's bind
 * fills in text and arrows and sets listeners that forward regular, header, collapse and expand
 * clicks to the HierarchyMenuView listener. Callers fill items directly and must notify the
 * adapter themselves.
 */
package com.evrerel.view.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.spreedinc.providers.talrotia.ladailynews.R

class MenuAdapter(context: Context, private val categoryHeaderLayoutRes: Int, private val collapseLayoutRes: Int, private val expandLayoutRes: Int, private val itemLayoutRes: Int, var recentTitle: CharSequence, var sectionsTitle: CharSequence) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        /**
         * Keys are exact classes, so a subclass of one of these types is not found and
         * getItemViewType throws. Numbers must match the branches in onCreateViewHolder: for
         * example, a HeaderItem gets 1 and therefore a MenuHeaderHolder.
         */
        private val viewTypeMap = mapOf(
            RegularItem::class.java to 0,
            HeaderItem::class.java to 1,
            CollapseItem::class.java to 2,
            ExpandItem::class.java to 3,
            CategoryItem::class.java to 4,
            FooterItem::class.java to 5
        )

    }

    private val inflater = LayoutInflater.from(context)
    private val headerLayoutRes = R.layout.hierarchy_menu_header
    private val footerLayoutRes = R.layout.footer_item
    private val density = context.resources.displayMetrics.density
    /**
     * Holds the adapter position of the last regular item clicked; in this adapter it is only ever
     * written.
     */
    var selectedPosition:Int = 0

    /**
     * Receives every row callback; while it is null, clicks do nothing.
     */
    var listener: HierarchyMenuView? = null

    val items: ArrayList<MenuItem> = arrayListOf()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // The id comes from the item's hashCode, so two equal items yield the same id.
        return items[position].hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return viewTypeMap[items[position].javaClass] ?: throw IllegalStateException("Unsupported item type ${items[position].javaClass}")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val menuItemHolder = holder as BaseMenuHolder
        // Each bind sets the row's listeners afresh, so a recycled holder does not keep callbacks
        // for its previous item.
        menuItemHolder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val viewHolder = when (type) {
            1 -> MenuHeaderHolder(inflater.inflate(headerLayoutRes, parent, false))
            4 -> MenuCategoryHeaderHolder(inflater.inflate(categoryHeaderLayoutRes, parent, false))
            2 -> CollapseMenuItemHolder(inflater.inflate(collapseLayoutRes, parent, false))
            3 -> ExpandMenuItemHolder(inflater.inflate(expandLayoutRes, parent, false))
            0 -> MenuItemHolder(inflater.inflate(itemLayoutRes, parent, false))
            // Footer rows use the base holder, whose bind does nothing.
            5 -> BaseMenuHolder(inflater.inflate(footerLayoutRes, parent, false))
            else -> throw IllegalStateException("Unsupported item")
        }
        return viewHolder
    }

    open inner class BaseMenuHolder(view: View) : RecyclerView.ViewHolder(view) {
        open fun bind(item: MenuItem) {

        }
    }

    inner class MenuItemHolder(view: View) : BaseMenuHolder(view) {

        val titleView: TextView? = view.findViewById(R.id.menu_item_name)
        private val divider: View? = view.findViewById(R.id.section_divider)

        override fun bind(item: MenuItem) {
            titleView?.let {
                titleView.text = item.title
            }
            divider?.visibility = View.GONE

            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, so it reflects where the row is
                // now even if items above it have changed.
                selectedPosition = adapterPosition
                listener?.onMenuItemClick(item)
            }
        }

    }

    inner class MenuHeaderHolder(view: View) : BaseMenuHolder(view) {

        val titleView: TextView? = view.findViewById(R.id.menu_item_name)
        private val clickableArea: View = view.findViewById(R.id.collapse_expand_clicakble)
        private val divider: View? = view.findViewById(R.id.section_divider)

        override fun bind(item: MenuItem) {
            titleView?.let {
                titleView.text = item.title
            }

            // Only HeaderItem rows map to type 1 and reach this holder, so the cast holds.
            val headerItem = item as HeaderItem

            val arrowView = itemView.findViewById<ImageView>(R.id.collapse_expand_arrow)
            // Shows an up arrow when the header is expanded and a down arrow when it is collapsed.
            if(headerItem.expanded){
                arrowView.setImageResource(R.drawable.icon_uparrow)
            } else {
                arrowView.setImageResource(R.drawable.icon_downarrow)
            }

            // The collapse and expand area shows only when the header has children to reveal.
            if(headerItem.children.isNotEmpty()){
                clickableArea.visibility = View.VISIBLE
            } else {
                clickableArea.visibility = View.GONE
            }
            divider?.visibility = View.GONE

            // shared between the touch and click listeners of this row
            var scrolled = 0
            // Counts move events so the click can report whether the finger travelled. Returning
            // false leaves the event to normal click handling. The count restarts at each new
            // touch.
            itemView.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    scrolled = 0
                }
                if (event.action == MotionEvent.ACTION_MOVE) {
                    scrolled++
                }
                false
            }
            itemView.setOnClickListener {
                // Passes the move count so the listener can tell a tap from a drag. The counter is
                // created anew on each bind, so a rebound row starts its own count.
                listener?.onHeaderClick(item, headerItem, scrolled, adapterPosition)
            }
        }

    }

    inner class MenuCategoryHeaderHolder(view: View) : BaseMenuHolder(view) {

        val titleView: TextView? = view.findViewById(R.id.menu_item_name)

        override fun bind(item: MenuItem) {
            titleView?.let {
                titleView.text = item.title
            }
        }

    }

    inner class CollapseMenuItemHolder(view: View) : BaseMenuHolder(view) {

        override fun bind(item: MenuItem) {
            // Forwards this collapse row's item to onMinusSignClick.
            val collapseItem = item as CollapseItem
            itemView.setOnClickListener {
                listener?.onMinusSignClick(collapseItem)
            }
        }

    }

    inner class ExpandMenuItemHolder(view: View) : BaseMenuHolder(view) {

        override fun bind(item: MenuItem) {
            val expandItem = item as ExpandItem
            // With no hidden items, the click listener is cleared in this bind.
            if(expandItem.hiddenItems.isNotEmpty()){
                itemView.setOnClickListener {
                    listener?.onPlusSignClick(expandItem)
                }
            } else {
                // Clearing matters because a recycled holder would otherwise keep the listener set
                // for an earlier item that had hidden items.
                itemView.setOnClickListener(null)
            }
        }

    }
}
