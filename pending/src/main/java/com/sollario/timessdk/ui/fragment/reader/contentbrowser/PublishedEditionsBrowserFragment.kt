package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import android.view.View
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageBrowserPage
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition

/**
 * The editions browser of the published editions: each edition lists its pull-outs (from the
 * editions feed), and choosing a pull-out opens its edition at that pull-out.
 */
open class PublishedEditionsBrowserFragment : EditionsBrowserFragment() {

    override fun loadContent() {
        super.loadContent()
        try {
            val carousel = mImageCarouselView ?: return
            carousel.items?.forEachIndexed { index, item ->
                val edition = mPages?.getOrNull(index) as? PublishedEdition ?: return@forEachIndexed
                item.subPages = ArrayList(edition.pullouts?.filterNotNull()?.mapIndexed { j, pullout ->
                    PageBrowserPage().apply {
                        id = edition.id
                        meta = pullout.sectionid
                        name = pullout.name
                        displayName = pullout.name
                        date = pullout.name
                        url = pullout.thumbnail
                        number = index + j + 1
                    }
                } ?: emptyList())
            }
            carousel.adapter?.notifyDataSetChanged()
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    override fun onIndexClickedListener(view: View?, index: Int) {
        val item = if (index > -1) mImageCarouselView?.items?.getOrNull(index) else view?.getTag(com.sollario.reader_sdk.R.id.tag_itemConfig) as? PageBrowserPage
        val edition = mPages?.firstOrNull { it.id == item?.id } as? PublishedEdition
        if (edition == null) {
            super.onIndexClickedListener(view, index)
            return
        }
        try {
            val action = Action(Action.ActionName.OPEN_CUSTOM_VIEW, javaClass.simpleName)
            SdkManagerInstance.sdkManager?.readerManager?.actionManager?.addDefaultParams(action)
            action.addParam(Action.ActionParam.CUSTOM_VIEW, "SelectEdition")
            action.addParam(Action.ActionParam.CUSTOM_ACTION_NAME, edition)
            action.addParam(Action.ActionParam.PULLOUT, edition.pullouts?.firstOrNull { it?.sectionid == item?.meta && !item?.meta.isNullOrEmpty() })
            ReaderManagerInstance.getInstance().actionManager.notify(action)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }
}
