/*
 * Adds a restore-purchases builder to SubscriptionsMenuBuilder as an extension function, taking
 * its label from the receiver's application. Unlike the account items, the item gets two states:
 * the default one, which carries the action, and an inactive one that is a disabled clone.
 * Building runs in a fixed order so that the clone is made before any action is attached.
 */
package com.sollario.timessdk.util.builder

import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.util.StateMachineUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * The subscriptions menu's "restore purchases" item, built like its subscribe item: a button that
 * opens the custom view named by its label; null after the error is reported.
 */
fun SubscriptionsMenuBuilder.createRestoreItem(order: Int): ToolbarItem? {
    return try {
        val item = ToolbarItem(
            id = "Restore",
            textColour = "rgb(56, 97, 141)",
            label = application.getString(R.string.paywall_restore),
            isButton = true,
            borderColour = "rgb(56, 97, 141)"
        )
        item.identifier = "Restore"
        item.setOrder(order)
        // A fresh helper for each call, since an extension function can't keep a field of its own.
        val state = StateMachineUtils().createItemState(item, null, order)
        // Cloned before the action is set below; the clone is marked not enabled and stored as the
        // inactive state.
        val disabledState = state.clone()
        disabledState.enabled = false
        // When states is null, the inactive state is simply not stored.
        item.states?.put(PSConfigItemState.ITEM_STATE.INACTIVE, disabledState)
        val action = PSConfigAction()
        action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
        action.args = HashMap()
        // The view name is the label string itself, so changing that string also changes which
        // view is named.
        action.args["CUSTOM_VIEW"] = item.label
        state.action = action
        item.setCurrentState(PSConfigItemState.ITEM_STATE.DEFAULT)
        item
    } catch (t: Throwable) {
        // javaClass here is the receiver's, so the report names SubscriptionsMenuBuilder.
        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        null
    }
}
