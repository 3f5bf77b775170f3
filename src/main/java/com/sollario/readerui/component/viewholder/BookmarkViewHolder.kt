/*
 * Extends the download row holder with a share button, which is looked up after the parent classes
 * have found their own views.
 */
package com.sollario.readerui.component.viewholder

import android.view.View
import android.widget.ImageView

import com.spreedinc.providers.talrotia.ladailynews.R

open class BookmarkViewHolder(itemView: View, recyclerClickListener: View.OnClickListener?) : DownloadViewHolder(itemView, recyclerClickListener) {

	var shareButton: ImageView? = null

	override fun init(view: View) {
		super.init(view)
		shareButton = view.findViewById(R.id.ps_item_shareButton)
	}
}
