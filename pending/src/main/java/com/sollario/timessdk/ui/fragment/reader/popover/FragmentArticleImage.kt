package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.timessdk.SdkManagerInstance

/**
 * A page of an article's media gallery that shows one image (ARG_IMAGE) with its caption and
 * credit; the edition's stored copy of the image is used when it has one.
 */
class FragmentArticleImage : FragmentImageAbstract<TemplateImage>() {

    private var image: TemplateImage? = null
    private var editionId: String? = null

    override fun setupArguments(arguments: Bundle?) {
        super.setupArguments(arguments)
        image = arguments?.getSerializable(ARG_IMAGE) as? TemplateImage
        editionId = arguments?.getString("arg_edition_id")
    }

    override fun loadContent() {
        try {
            val image = this.image ?: return
            title?.text = image.imageCaption
            title?.visibility = if (TextUtils.isEmpty(image.imageCaption)) View.GONE else View.VISIBLE
            description?.text = image.imageCopyright
            val sdkManager = SdkManagerInstance.sdkManager
            val lowRes = sdkManager?.isLowResEdition(editionId) ?: false
            val url = sdkManager?.resolveLocalUrl(image.image, image.imageSmall, lowRes, editionId) ?: image.image
            if (!TextUtils.isEmpty(url)) {
                imageView?.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, url)
                ReaderManagerInstance.getInstance().imageManager.loadImage(imageView, url, options)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    companion object {
        const val ARG_IMAGE = "arg_image"
    }
}
