/*
 * Creates a settings-menu item whose default state runs OPEN_CUSTOM_VIEW with CUSTOM_VIEW set to
 * "developer", and removes such items from a menu list. The same constant is the item's id,
 * identifier and view name. removeDeveloperItems drops the ToolbarItems whose action key equals
 * it.
 */
package com.sollario.timessdk.util.builder

import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.util.StateMachineUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Builds the settings menu's developer item (it opens the "developer" view) and takes it out of a
 * menu again. The item is recognised by its id.
 */
class DeveloperMenuBuilder {

    private val stateMachineUtils = StateMachineUtils()

    fun createDeveloperItem(order: Int): ToolbarItem? {
        return try {
            // The label is null when there is no reader manager instance or application context.
            val label = ReaderManagerInstance.getInstance()?.applicationContext?.getString(R.string.developer_menu_label)
            val item = ToolbarItem(id = DEVELOPER_ID, textColour = "rgb(0, 0, 0)", label = label)
            item.identifier = DEVELOPER_ID
            item.setOrder(order)
            // The same order is given to the item and to its state.
            val state = stateMachineUtils.createItemState(item, null, order)
            val action = PSConfigAction()
            action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
            action.args = HashMap()
            action.args["CUSTOM_VIEW"] = DEVELOPER_ID
            state.action = action
            item.setCurrentState(PSConfigItemState.ITEM_STATE.DEFAULT)
            item
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
            null
        }
    }

    fun removeDeveloperItems(items: MutableList<IConfigItem>) {
        items.removeAll { it is ToolbarItem && it.getActionKey() == DEVELOPER_ID }
    }

    companion object {
        const val DEVELOPER_ID = "developer"
    }
}
