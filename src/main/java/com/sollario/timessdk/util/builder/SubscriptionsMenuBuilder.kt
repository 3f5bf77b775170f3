/*
 * Builds two toolbar items for a subscriptions menu, a divider and a Subscribe button. Each item
 * gets a base state from StateMachineUtils.createItemState, and clones of that state are
 * registered under other item states. After that, an OPEN_CUSTOM_VIEW action carrying the item's
 * label is attached to the base state, and the item is switched to DEFAULT. Any throwable is
 * reported as a ContentException and the method returns null.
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
import com.sollario.utilities.ColourUtils
import com.spreedinc.providers.talrotia.ladailynews.R

class SubscriptionsMenuBuilder(val application: Application) {

    /**
     * Shared by both builders to derive each item's base state from its properties and the
     * caller's scale factor.
     */
    private val stateMachineUtils = StateMachineUtils()

    fun createDividerItem(scaleFactor: Int): ToolbarItem? {
        return try {
            val divider = ToolbarItem(
                textColour = "rgb(0, 0, 0)",
                label = application.getString(R.string.divider_or),
                borderColour = "rgb(0, 0, 0)"
            )
            divider.identifier = "divider"
            // The INACTIVE clone is taken before the action is assigned to state below, so that
            // assignment happens after the clone exists.
            val state = stateMachineUtils.createItemState(divider, null, scaleFactor)
            val disabledState = state.clone()
            disabledState.enabled = false
            // states is nullable; when it is null the INACTIVE state is silently not registered.
            divider.states?.put(PSConfigItemState.ITEM_STATE.INACTIVE, disabledState)
            val action = PSConfigAction()
            action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
            action.args = HashMap()
            // The view to open is named by the item's label, which is a resource string here.
            action.args["CUSTOM_VIEW"] = divider.label
            state.action = action
            // Called only after all states and the action are in place, so the DEFAULT state is
            // complete when selected.
            divider.setCurrentState(PSConfigItemState.ITEM_STATE.DEFAULT)

            divider
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
            null
        }
    }

    fun createSubscribeItem(scaleFactor: Int) : ToolbarItem? {
        return try {
            // Colours are given as rgb() strings, matching the format passed to
            // ColourUtils.parseColour below.
            val item = ToolbarItem(
                id = "Subscribe",
                textColour = "rgb(255, 255, 255)",
                label = application.getString(R.string.paywall_subscribe),
                isButton = true,
                backgroundColour = "rgb(56, 97, 141)")
            item.identifier = "Subscribe"
            val state = stateMachineUtils.createItemState(item, null, scaleFactor)
            val disabledState = state.clone()
            disabledState.enabled = false
            item.states?.put(PSConfigItemState.ITEM_STATE.INACTIVE, disabledState)

            // Cloned before the action is set on state, and its action is explicitly cleared, so
            // the ACTIVE state shows "Subscribed" on a grey background with no action.
            val openSubscriptionState = state.clone()
            openSubscriptionState.label = "Subscribed"
            openSubscriptionState.backgroundColor = ColourUtils.parseColour("rgb(153, 153, 153)")
            openSubscriptionState.action = null
            item.states?.put(PSConfigItemState.ITEM_STATE.ACTIVE, openSubscriptionState)
            val action = PSConfigAction()
            action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
            action.args = HashMap()
            // As with the divider, the custom view name is the localised label from
            // paywall_subscribe, not the fixed id "Subscribe".
            action.args["CUSTOM_VIEW"] = item.label
            state.action = action
            item.setCurrentState(PSConfigItemState.ITEM_STATE.DEFAULT)

            item
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
            null
        }
    }
}
