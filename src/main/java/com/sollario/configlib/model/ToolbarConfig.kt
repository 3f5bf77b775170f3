/*
 * Adapts a config bar to the reader's IConfigNavigationBar. Its settings object is made once from
 * height and returned on every call. getItems builds a new item set on each call from the three
 * item lists.
 */
package com.sollario.configlib.model

import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigNavigationBarItems
import com.sollario.reader_sdk.component.`object`.config.PSConfigNavigationBarSettings

/**
 * One bar of a toolbar: its height, its left, middle and right items, padding and shadow. As a
 * navigation bar of the reader it shows its items left to right.
 */
class ToolbarConfig(
    val height: Int = 0,
    val leftItems: List<ToolbarItem>? = null,
    val middleItems: List<ToolbarItem>? = null,
    val rightItems: List<ToolbarItem>? = null,
    val hasShadow: Boolean = false,
    val padding: Padding? = null,
    val roundedCorners: List<Any>? = null,
    val shadowOpacity: Double = Double.NaN,
    val shadowRadius: Int = 0
) : IConfigNavigationBar {

    /** The bar's settings, with whether it is a header (top) bar. */
    class Settings : PSConfigNavigationBarSettings() {
        /**
         * False until setHeader(true) is called; nothing in this class sets it.
         */
        private var header = false

        fun setHeader(header: Boolean) {
            this.header = header
        }

        fun isHeader(): Boolean = header
    }

    /**
     * There is one shared instance, so changes made to it through getSettings persist.
     */
    private val barSettings = Settings().also { it.height = height }

    /** The home toolbar's menu items, in their order. */
    var menuItems: List<IConfigItem>? = null
    val centerItems: List<ToolbarItem>?
        get() = middleItems

    override fun getSettings(): Settings = barSettings

    override fun getItems(): PSConfigNavigationBarItems {
        val barItems = PSConfigNavigationBarItems()
        val all = ArrayList<IConfigItem>()
        leftItems?.let { all.addAll(it); barItems.left.addAll(it) }
        middleItems?.let { all.addAll(it); barItems.middle.addAll(it) }
        // Items keep left, middle, right order. For example, left [A], no middle and right [B, C]
        // gives items [A, B, C], and nothing is added to the middle list.
        rightItems?.let { all.addAll(it); barItems.right.addAll(it) }
        barItems.items = all
        return barItems
    }
}
