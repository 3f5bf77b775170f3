package com.sollario.readerui.fragment

/** Asked by the archive list to refresh: the publication screen downloads its groups again. */
internal class PublicationRefreshCallback(private val fragment: UIBaseFragment<*, *>) : () -> Unit {
    override fun invoke() {
        fragment.refreshContent()
    }
}
