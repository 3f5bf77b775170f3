package com.sollario.psreadersdkcontainer.ui.fragment.publication

import androidx.fragment.app.Fragment

/** The fragment that loads the next page of a search list when the list reaches its end. */
class SearchLoadMoreHost(val fragment: Fragment)
