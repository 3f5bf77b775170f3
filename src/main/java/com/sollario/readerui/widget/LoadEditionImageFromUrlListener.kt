/*
 * Image-load callback that puts a placeholder drawable in place of a cover that failed to load.
 */
package com.sollario.readerui.widget

import android.view.View
import android.widget.ImageView
import com.sollario.reader_sdk.component.images.IImageManager
import com.spreedinc.providers.talrotia.ladailynews.R

/** Shows the cover placeholder when the lead edition's cover could not be loaded. */
class LoadEditionImageFromUrlListener : IImageManager.ImageLoadedListener {
    override fun onImageLoaded(view: View?, success: Boolean) {
        // A success leaves the view alone, and so does a failure on a view that is not an
        // ImageView.
        if (!success) (view as? ImageView)?.setImageResource(R.drawable.cover_placeholder)
    }
}
