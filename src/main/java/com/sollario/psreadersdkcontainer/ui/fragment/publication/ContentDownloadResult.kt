package com.sollario.psreadersdkcontainer.ui.fragment.publication

/** How a feed's editions download ended. */
enum class ContentDownloadResult { SUCCESS, FAILURE }
