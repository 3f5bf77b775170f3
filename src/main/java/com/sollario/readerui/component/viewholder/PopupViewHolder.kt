/*
 * Adds a popup title to the bookmark holder; init is final here, so no subclass can change the
 * chain of view lookups.
 */
package com.sollario.readerui.component.viewholder

import android.view.View
import android.widget.TextView

import com.spreedinc.providers.talrotia.ladailynews.R

open class PopupViewHolder(itemView: View, listener: View.OnClickListener?) : BookmarkViewHolder(itemView, listener) {

	var popupTitle: TextView? = null

	final override fun init(view: View) {
		super.init(view)
		popupTitle = view.findViewById(R.id.ps_item_popupTitle)
	}

}
