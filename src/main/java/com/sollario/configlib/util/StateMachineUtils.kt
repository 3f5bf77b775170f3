/*
 * Makes one PSConfigItemState per toolbar item from the item's own fields and files it in the
 * item's states map; createItemState is the same step under another name.
 */
package com.sollario.configlib.util

import com.sollario.configlib.model.Padding
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState.ITEM_STATE
import com.sollario.utilities.ColourUtils

/** Builds the states of toolbar items. */
class StateMachineUtils {

    /**
     * Builds the item's default state from its label, icon, colours and the padding's left and
     * right as margins, and stores it as the item's DEFAULT state. The index (the item's place in
     * its bar) does not change the state.
     */
    fun createDefaultState(item: ToolbarItem, itemPadding: Padding?, index: Int): PSConfigItemState {
        val state = PSConfigItemState()
        state.label = item.label
        state.url = item.uri
        state.textColor = ColourUtils.parseColour(item.textColour)
        state.backgroundColor = ColourUtils.parseColour(item.backgroundColour)
        // The item's border colour is what sets the tint.
        state.tintColor = ColourUtils.parseColour(item.borderColour)
        // Missing padding, or a missing side, gives a margin of 0; only the left and right sides
        // are used.
        state.mMarginLeft = itemPadding?.left ?: 0
        state.mMarginRight = itemPadding?.right ?: 0
        // The map is created once and set on the item, so later calls add to the same map; a
        // second call replaces the earlier DEFAULT state.
        val states = item.states ?: HashMap<ITEM_STATE, PSConfigItemState>().also { item.states = it }
        states[ITEM_STATE.DEFAULT] = state
        return state
    }

    fun createItemState(item: ToolbarItem, itemPadding: Padding?, index: Int): PSConfigItemState =
        createDefaultState(item, itemPadding, index)
}
