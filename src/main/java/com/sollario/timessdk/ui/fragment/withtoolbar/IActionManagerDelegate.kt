/*
 * Callbacks from the reader's action handling: each action the user starts, the new states of
 * configured bar items, actions appended to the navigation array, and actions logged for
 * analytics.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState

/** Hears the reader's actions: the user's, the bars' state changes, navigation and analytics. */
interface IActionManagerDelegate {
    fun onUserAction(a_action: Action?)

    fun onStateChanged(a_actions: MutableList<Action?>?, a_states: MutableList<PSConfigItemState.ITEM_STATE?>?)

    fun onAppendToNavigationArray(a_action: Action?)

    fun onAnalyticsEvent(action: Action?)
}
