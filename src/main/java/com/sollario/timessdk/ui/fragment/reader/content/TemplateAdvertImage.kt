/*
 * Renders a single advert image inside a template page. setupViews finds the image and details
 * views and hides the details. scheduleRender then takes the first advert's config for the current
 * screen orientation, builds a URL from its s3 remote config and hands it to the shared image
 * manager with a placeholder and a LoadTemplateCallback. scheduleRender does nothing until
 * setupViews has found the image view. Failures while setting up views are reported rather than
 * thrown.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * Advert Image fragment
 */
open class TemplateAdvertImage : TemplatePageFragment() {

    /**
     * ImageView
     */
    var imageView: ImageView? = null

    /**
     * Details View
     */
    var detailsView: View? = null

    /**
     * Loads the advert image for the current orientation
     */
    override fun scheduleRender() {
        // Skips rendering when setupViews has not run yet or the layout has no image view.
        if (imageView != null) {
            //Pick the advert config matching the current orientation
            val orientation = if (context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT) "portrait" else "landscape"
            // Any orientation other than portrait, including an undefined one, selects the
            // landscape config, and only the first advert of the page is considered.
            val config = templatePage?.adverts?.firstOrNull()?.orientation?.get(orientation)
            // Nothing is loaded when there is no config for this orientation or its contentUrl is
            // empty, yet the URL actually loaded is built from the s3 remote config, not from
            // contentUrl.
            if(config != null && !TextUtils.isEmpty(config.contentUrl)){
                val s3Remote = config.remoteConfigs?.get("s3")
                val networkUrl = if(s3Remote == null) "" else "https://" + s3Remote.maskedDomain + "/" + s3Remote.key
                val options = ImageOptions().apply { placeholder = ReaderManagerInstance.getInstance().imageManager.placeholderDrawable }
                val listener = LoadTemplateCallback(this, options, config)

                // Both tags are written before loadImage starts, so they are already on the view
                // whenever the callback runs.
                imageView?.setTag(R.id.tag_imageUrl, networkUrl)
                imageView?.setTag(R.id.tag_metaItem, config.url)
                ReaderManagerInstance.getInstance().imageManager.loadImage(imageView, networkUrl, options, listener)
            }


        }
    }

    /**
     * Returns the layout to be inflated
     */
    @LayoutRes
    override fun getLayout(): Int {
        return com.spreedinc.providers.talrotia.ladailynews.R.layout.fragment_image
    }

    /**
     * Sets up other view components
     */
    override fun setupComponents() {
        super.setupComponents()
        try {
            imageView?.setOnClickListener { view ->

            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    override fun setupViews(v: View) {
        super.setupViews(v)
        try {

            //Handle Image View (ImageView)
            imageView = v?.findViewById<View>(com.spreedinc.providers.talrotia.ladailynews.R.id.layout_imageview) as ImageView?
            detailsView = v?.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.image_details)
            // The details view starts hidden, and nothing in this class shows it again.
            detailsView?.visibility = View.GONE

        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

}
