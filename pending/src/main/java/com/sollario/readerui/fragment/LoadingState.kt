package com.sollario.readerui.fragment

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.spreedinc.providers.talrotia.ladailynews.R

/** Whether a publication screen is loading its content or shows it. */
enum class LoadingState { LOADING, LOADED }

/** Shows the state on the screen's pull-to-refresh spinner. */
internal fun UIBaseFragment<*, *>.setLoadingViewState(state: LoadingState) {
    view?.findViewById<SwipeRefreshLayout>(R.id.ps_newsstand_swipeRefresh)?.isRefreshing = state == LoadingState.LOADING
}
