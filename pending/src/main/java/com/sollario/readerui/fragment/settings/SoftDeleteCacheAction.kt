package com.sollario.readerui.fragment.settings

import com.sollario.reader_sdk.ReaderManagerInstance

/** Clears the cached (not downloaded) editions; downloaded ones stay. The engine reports failures. */
object SoftDeleteCacheAction : () -> Unit {
    override fun invoke() {
        ReaderManagerInstance.getInstance()?.contentManager?.deleteCachedEditions(null)
    }
}
