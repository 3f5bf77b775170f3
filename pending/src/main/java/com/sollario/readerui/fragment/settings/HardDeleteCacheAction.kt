package com.sollario.readerui.fragment.settings

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions

/** Deletes every stored edition, downloaded ones too. */
object HardDeleteCacheAction : () -> Unit {
    override fun invoke() {
        ReaderManagerInstance.getInstance()?.contentManager?.deleteAllEditions(null, ContentOptions())
    }
}
