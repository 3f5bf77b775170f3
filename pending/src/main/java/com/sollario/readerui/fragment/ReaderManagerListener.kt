package com.sollario.readerui.fragment

import com.sollario.readerui.component.adapter.PublicationPagerAdapter
import com.sollario.readerui.component.model.PublicationModel

/** Once the reader manager is ready, the multi-publication pager gets its publications and the last tab returns. */
class ReaderManagerListener(private val fragment: MultiPublicationFragment) : (Boolean) -> Unit {
    override fun invoke(ready: Boolean) {
        if (!ready) return
        (fragment.viewPager?.adapter as? PublicationPagerAdapter)?.publications =
            fragment.publicationList?.filterIsInstance<PublicationModel>().orEmpty()
        fragment.restoreSelectedTab()
    }
}
