/*
 * Builds the account menu's privacy policy entry as a toolbar item whose default state carries an
 * OPEN_URI action pointing at the given URL. Steps run in a fixed order: the item is made and
 * ordered, a state is created for it, the action is attached to that state, and the default state
 * is made current. Any throwable on the way turns into a report and a null result.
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

/** Builds the account menu's privacy policy item, which opens the policy's URL. */
class PrivacyPolicyMenuBuilder(val application: Application) {

    /**
     * One helper per builder instance, reused for every item this builder creates.
     */
    private val stateMachineUtils = StateMachineUtils()

    /** Null (after reporting) when it can't be built; a missing label falls back to the app's own. */
    fun createPrivacyPolicyItem(order: Int, label: String?, url: String?): ToolbarItem? {
        return try {
            val item = ToolbarItem(
                id = "privacyPolicy",
                textColour = "rgb(0, 0, 0)",
                label = label ?: application.getString(R.string.menu_privacyPolicy),
                value = url
            )
            item.identifier = "privacyPolicy"
            item.setOrder(order)
            // The action is attached to this state, not to the item itself; the state gets the
            // same order as the item.
            val state = stateMachineUtils.createItemState(item, null, order)
            val action = PSConfigAction()
            action.name = Action.ActionName.OPEN_URI.configName
            action.args = HashMap()
            // A null url is stored as is, both here and as the item's value.
            action.args["URI"] = url
            state.action = action
            // Switched to only after the state has its action.
            item.setCurrentState(PSConfigItemState.ITEM_STATE.DEFAULT)
            item
        } catch (t: Throwable) {
            // Catches Throwable, so errors end as a report and a null item too.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
            null
        }
    }
}
