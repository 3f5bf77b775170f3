package com.sollario.timessdk.ui.fragment.withtoolbar

/** A PDF of a page offered for download: where it comes from and where it is kept. */
data class PDFCache(val url: String?, val path: String?)
