package com.sollario.psreadersdkcontainer.viewholder

import android.view.View
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.spreedinc.providers.talrotia.ladailynews.R

open class ContainerContentViewHolder(view: View, listener: View.OnClickListener) : ContentViewHolder(view,listener) {

    /**
     * Runs the base setup first, then replaces imageView with the view found under
     * imageViewContainer; if that id is absent from the layout, imageView becomes null.
     */
    override fun init(v: View) {
        super.init(v)

        // Override default imageView
        imageView = v.findViewById(R.id.imageViewContainer)
    }
}
