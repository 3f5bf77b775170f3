package com.sollario.readerui.fragment

import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener

/**
 * Follows the reader's actions for a content pane: when an edition finished downloading or was
 * deleted, the pane shows its group again so the rows show the new state.
 */
class ActionObserver(private val fragment: UIBaseFragment<*, *>) : IActionListener {
    override fun handleAction(action: Action?): Boolean {
        if (action?.name == Action.ActionName.DOWNLOAD_EDITION_FINISHED || action?.name == Action.ActionName.DELETED_EDITION) {
            fragment.manager?.publicationGroup?.let { fragment.showPublicationGroup(it) }
        }
        return false
    }
}
