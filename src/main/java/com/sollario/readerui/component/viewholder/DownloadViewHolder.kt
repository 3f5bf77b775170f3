/*
 * Adds a content title view to the base content holder, looked up after the parent's own view
 * lookups in init.
 */
package com.sollario.readerui.component.viewholder

import android.view.View
import android.widget.TextView

import com.spreedinc.providers.talrotia.ladailynews.R

open class DownloadViewHolder(itemView: View, recyclerClickListener: View.OnClickListener?) :
	ContentViewHolder(itemView, recyclerClickListener) {

	var contentTitle: TextView? = null

	override fun init(view: View) {
		super.init(view)
		contentTitle = view.findViewById(R.id.ps_item_contentTitle)
	}

}
