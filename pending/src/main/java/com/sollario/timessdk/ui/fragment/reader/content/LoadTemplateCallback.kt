package com.sollario.timessdk.ui.fragment.reader.content

import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.images.IImageManager
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateAdvert

/**
 * Gets the loaded advert image of an advert page: the page's loading ends and, when the advert has
 * a link, a tap on the image opens it; an image that could not be loaded shows the options' error
 * image and fails the page.
 */
class LoadTemplateCallback(
    private val fragment: TemplateAdvertImage,
    private val options: ImageOptions,
    private val config: TemplateAdvert.Config
) : IImageManager.ImageLoadedListener {

    override fun onImageLoaded(view: View?, success: Boolean) {
        if (!fragment.usable()) return
        if (!success) {
            if (options.errorResource != 0) (view as? android.widget.ImageView)?.setImageResource(options.errorResource)
            fragment.onPageLoadFailed(ContentException(ContentException.Reason.FILE_NOT_FOUND, fragment.javaClass.simpleName))
            return
        }
        fragment.hideProgressBar()
        fragment.loadCompleted()
        val link = config.url
        if (!link.isNullOrEmpty()) {
            view?.setOnClickListener {
                val action = Action(Action.ActionName.OPEN_URI, fragment.javaClass.simpleName)
                action.addParam(Action.ActionParam.URI, link)
                ReaderManagerInstance.getInstance().actionManager.notify(action)
            }
        }
    }
}
