/*
 * Builds the delete-account button for the account menu as a toolbar item: white text on a red
 * background, its label always read from the app's strings. Its default state carries a custom
 * action named deleteAccount, which the app's custom action handling receives. Building follows
 * the same order as the other menu builders, and any throwable becomes a report and a null result.
 */
package com.sollario.timessdk.util.builder

import android.app.Application
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.util.StateMachineUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.spreedinc.providers.talrotia.ladailynews.R

/** Builds the account menu's account deletion item, which asks for the account to be deleted. */
class RegistrationMenuBuilder(val application: Application) {

    /**
     * One helper per builder instance, shared by every call.
     */
    private val stateMachineUtils = StateMachineUtils()

    /**
     * order places the item among the menu's others; null comes back only after the failure has
     * been reported.
     */
    fun createAccountDeletionItem(order: Int): ToolbarItem? {
        return try {
            val item = ToolbarItem(
                id = "deleteAccount",
                textColour = "rgb(255, 255, 255)",
                label = application.getString(R.string.menu_deleteAccount),
                isButton = true,
                backgroundColour = "rgb(176, 0, 32)"
            )
            item.identifier = "deleteAccount"
            item.setOrder(order)
            // The state shares the item's order and is where the action goes.
            val state = stateMachineUtils.createItemState(item, null, order)
            val action = PSConfigAction()
            action.name = Action.ActionName.CUSTOM_ACTION.configName
            action.args = HashMap()
            // The name of the custom action; it matches the item's id and identifier.
            action.args["CUSTOM_ACTION_NAME"] = "deleteAccount"
            state.action = action
            item.setCurrentState(PSConfigItemState.ITEM_STATE.DEFAULT)
            item
        } catch (t: Throwable) {
            // Catches Throwable, so even errors yield null.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
            null
        }
    }
}
