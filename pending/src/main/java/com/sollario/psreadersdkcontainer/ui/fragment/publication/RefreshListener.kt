package com.sollario.psreadersdkcontainer.ui.fragment.publication

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sollario.readerui.fragment.UIBaseFragment

/** Pull-to-refresh on a publication pane; the action says whose: 11 a newsstand content pane refreshes its content. */
class RefreshListener(private val target: Any, private val action: Int) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        when (action) {
            11 -> (target as UIBaseFragment<*, *>).refreshContent()
            else -> throw IllegalStateException("Unknown refresh action $action")
        }
    }
}
