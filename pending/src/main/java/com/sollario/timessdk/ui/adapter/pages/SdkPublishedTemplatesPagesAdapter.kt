package com.sollario.timessdk.ui.adapter.pages

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.PageGroups

/**
 * The pages of a list of single pages from any editions (the bookmark reader's saved pages), one
 * page per pager page, each shown like in the template reader with its own edition.
 */
class SdkPublishedTemplatesPagesAdapter(fm: FragmentManager?, pages: List<BaseReaderPage>?) : SdkTemplatesPagesAdapter(fm!!, null) {

    init {
        setPageGroups(PageGroups(pages ?: emptyList(), false), null)
    }

    override fun getItem(position: Int): Fragment {
        val fragment = super.getItem(position)
        fragment.arguments?.putString(ContentOptions.ARG_EDITION_ID, mPageGroups[position].page?.editionGuid)
        return fragment
    }
}
