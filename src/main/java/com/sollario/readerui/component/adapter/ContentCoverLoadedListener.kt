/*
 * Image-load callback tied to one row's holder; of the two references it keeps, only the holder is
 * read.
 */
package com.sollario.readerui.component.adapter

import android.view.View
import com.sollario.reader_sdk.component.images.IImageManager
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Told when a row's cover has loaded: a cover that failed is not kept as the row's loaded image,
 * so the next bind of the row asks for it again.
 */
class ContentCoverLoadedListener(val adapter: BasicContentAdapter<*>, val holder: ContentViewHolder) :
    IImageManager.ImageLoadedListener {
    override fun onImageLoaded(view: View?, success: Boolean) {
        // Only a failed load on this holder's own image view clears its URL tag; successes and
        // other views are left alone.
        if (!success && view === holder.imageView) {
            view?.setTag(R.id.tag_imageUrl, null)
        }
    }
}
