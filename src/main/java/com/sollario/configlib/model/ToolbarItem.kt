/*
 * Combines a fixed config record with mutable runtime data: type, order, guid, identifier, the
 * state maps and the current state key. Many properties are aliases of id or items. The current
 * state is only a key into states. getCurrentConfigItemState therefore returns null when states
 * has no entry for that key or states was set to null.
 */
package com.sollario.configlib.model

import android.view.View
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState.ITEM_STATE

/**
 * An item of a toolbar or menu: what it does (its id is its action key), how it looks, its sub
 * items, and its states (default, active, inactive and the host's own custom states) of which one
 * is current.
 */
class ToolbarItem(
    val id: String? = null,
    val textColour: String? = null,
    val font: Font? = null,
    val label: String? = null,
    val availablePhone: Boolean? = null,
    val itemSize: Size? = null,
    val hideOn: List<String>? = null,
    val borderColour: String? = null,
    val items: List<ToolbarItem>? = null,
    val value: String? = null,
    val uri: String? = null,
    val isButton: Boolean? = null,
    val backgroundColour: String? = null,
    val padding: Padding? = null,
    val description: String? = null,
    val overflow: Boolean? = null
) : IConfigItem {
    /** The item's kind ("submenu", "toggle", "restorePurchases", ...). */
    var itemType: String? = null
    /**
     * Drawn from View.generateViewId at construction, so each instance gets a distinct id within
     * the process. The id is stable for the item's life but new for every parsed item.
     */
    private val viewId = View.generateViewId()
    private var current: ITEM_STATE? = null
    private var customStates: HashMap<String, PSConfigItemState>? = null

    var guid: String? = null
    var identifier: String? = null
    /**
     * Starts empty, so lookups give null until states are added. It may be replaced or set to
     * null.
     */
    var states: HashMap<ITEM_STATE, PSConfigItemState>? = HashMap()
    /**
     * 0 unless setOrder is called.
     */
    private var itemOrder = 0
    /** The item's name: its action key. */
    val name: String?
        get() = id
    /** The state the item shows now. */
    val state: PSConfigItemState?
        get() = getCurrentConfigItemState()
    val itemState: PSConfigItemState?
        get() = getCurrentConfigItemState()
    /** The name of the action the item stands for (its id). */
    val action: String?
        get() = id
    val subItems: List<ToolbarItem>?
        get() = items
    /** The item's size in the config. */
    val size: Size?
        @JvmName("configSize") get() = itemSize
    /** Which of its states the item is in (null before one is set). */
    var currentState: ITEM_STATE?
        @JvmName("currentStateValue") get() = current
        /**
         * The renamed accessors avoid clashing with getCurrentState and setCurrentState below.
         * Both ways read and write the same field.
         */
        @JvmName("currentStateUpdate") set(value) {
            current = value
        }

    /** The name of the action the item stands for. */
    val actionName: String?
        get() = id

    val childItems: List<ToolbarItem>?
        get() = items

    /**
     * getActionKey, name, action and actionName all return id.
     */
    fun getActionKey(): String? = id
    override fun getOrder(): Int = itemOrder
    fun setOrder(order: Int) {
        itemOrder = order
    }

    override fun getType(): String? = itemType

    fun setType(type: String?) {
        itemType = type
    }

    /**
     * Only the height is used, and it is 0 without a size. For example, Size(24, 48) gives 24.
     */
    override fun getSize(): Int = itemSize?.height ?: 0

    override fun getBackgroundColor(): String? = backgroundColour

    override fun getViewIdentifier(): Int = viewId

    /** The current state; with none set, the default state. */
    override fun getCurrentConfigItemState(): PSConfigItemState? =
        states?.get(current ?: ITEM_STATE.DEFAULT)

    fun getItemStates(): HashMap<ITEM_STATE, PSConfigItemState>? = states

    /**
     * Null when states is null or has no entry for that state.
     */
    fun getState(state: ITEM_STATE): PSConfigItemState? = states?.get(state)

    fun getCurrentState(): ITEM_STATE? = current

    fun setCurrentState(state: ITEM_STATE?) {
        current = state
    }

    fun getCustomStates(): HashMap<String, PSConfigItemState>? = customStates

    /**
     * Replaces the whole map; null drops every custom state.
     */
    fun setCustomStates(states: HashMap<String, PSConfigItemState>?) {
        customStates = states
    }

    fun addCustomState(name: String, state: PSConfigItemState) {
        // Creates the map on first use. A repeated name keeps only the latest state.
        val map = customStates ?: HashMap<String, PSConfigItemState>().also { customStates = it }
        map[name] = state
    }
}
