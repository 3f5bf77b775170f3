package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.ITemplateEditionListener

/**
 * The manager's listener for the download of one published edition: it passes each step to the
 * edition's listeners, and once downloaded saves the edition, reads its template edition back and
 * delivers it (to the template listener given here and those kept for the edition).
 */
class PublishedEditionInternalListener(
    val publishedEdition: PublishedEdition,
    val manager: PublishedEditionsManager,
    val templateEditionListener: ITemplateEditionListener?
) : IPublishedEditionListener {

    private val guid: String
        get() = publishedEdition.guid

    private fun editionListeners(): List<IPublishedEditionListener> =
        ArrayList(manager.getEditionListeners(guid) ?: emptyList<IPublishedEditionListener>())

    private fun templateListeners(): List<ITemplateEditionListener> {
        val list = ArrayList<ITemplateEditionListener>()
        templateEditionListener?.let { list.add(it) }
        manager.templateEditionListeners[guid]?.forEach { if (!list.contains(it)) list.add(it) }
        return list
    }

    override fun onEditionQueued(contentModel: PublishedEditionContentModel?) {
        for (listener in editionListeners()) IPublishedEditionListener.queued(listener, contentModel)
    }

    override fun onEditionDownloading(contentModel: PublishedEditionContentModel?) {
        if (contentModel != null) manager.editionContentModels[publishedEdition.editionGuid] = contentModel
        for (listener in editionListeners()) IPublishedEditionListener.downloading(listener, contentModel)
    }

    override fun onProgress(id: String?, current: Int, total: Int, curBytes: Int, allBytes: Int) {
        for (listener in editionListeners()) IPublishedEditionListener.progress(listener, guid, current, total, curBytes)
    }

    override fun onEditionDownloaded(editionClass: Class<*>?) {
        manager.editionListenersByGuid.remove(guid)
        manager.saveEditionToFile(publishedEdition, publishedEdition.storageKey)
        manager.loadDownloadedEdition(publishedEdition, object : ITemplateEditionListener {
            override fun deliverEdition(edition: TemplateEdition?) {
                try {
                    for (listener in templateListeners()) listener.deliverEdition(edition)
                    for (listener in editionListeners()) {
                        IPublishedEditionListener.downloaded(listener, editionClass)
                        if (listener is com.sollario.timessdk.sdk.published.IPublishedEditionListener) {
                            listener.deliverEdition(publishedEdition)
                        }
                    }
                } catch (t: Throwable) {
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
                }
            }

            override fun bundleRequestFailed(errorCode: Int, availableBalance: Int, errorMessage: String?) {
                failed(ContentException(ContentException.Reason.INVALID_EDITION, javaClass.simpleName))
            }
        })
    }

    override fun failed(exception: ContentException?) {
        manager.editionListenersByGuid.remove(guid)
        for (listener in templateListeners()) listener.bundleRequestFailed(-1, 0, exception?.message)
        for (listener in editionListeners()) {
            listener.failed(exception)
            if (listener is com.sollario.timessdk.sdk.published.IPublishedEditionListener) {
                listener.bundleRequestFailed(-1, 0, exception?.message)
            }
        }
    }
}
