package com.sollario.timessdk.ui.fragment.reader.bookmark

import ai.galvenor.sdk.tts.DispatchingRunnable
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.threading.PSThreadManager

/**
 * The bookmarks reader over bookmarked pages of several editions: it loads each of those editions
 * (by guid) so the reader knows the edition of the page shown. Further actions are blocked while
 * the editions load; DispatchingRunnable (task 6) lifts the block on the UI thread.
 */
open class EditionBookmarksReader : BookmarkReader() {

    /** The editions of the bookmarked pages, by edition guid. */
    var collectionsByEdition: HashMap<String, PageCollection>? = null

    /** Whether further actions are blocked (the editions are loading). */
    var actionsBlocked: Boolean = false

    override fun onContentReady() {
        val guids = mPages?.mapNotNull { it.editionGuid }?.distinct() ?: return
        actionsBlocked = true
        val block = Action(Action.ActionName.BLOCK_FURTHER_ACTIONS, javaClass.simpleName)
        block.addParam(Action.ActionParam.STATE, true)
        ReaderManagerInstance.getInstance().actionManager.notify(block)
        ReaderManagerInstance.getInstance().contentManager.getEditionListFromDb(guids, object : IContentManager.IContentListener<List<PageCollection>> {
            override fun deliverContent(content: List<PageCollection>?) {
                val byEdition = HashMap<String, PageCollection>()
                content?.forEach { collection -> collection.editionGuid?.let { byEdition[it] = collection } }
                collectionsByEdition = byEdition
                PSThreadManager.getInstance().submitOnUiThread(DispatchingRunnable(this@EditionBookmarksReader, 6))
            }

            override fun failed(ex: ContentException?) {
                ReaderManager.reportError(ex)
                PSThreadManager.getInstance().submitOnUiThread(DispatchingRunnable(this@EditionBookmarksReader, 6))
            }
        })
    }
}
