/*
 * Holder for a loading row. It finds a touch blocker view and gives it the blocker click listener,
 * so clicks on the row during loading go to that listener. It also looks up the progress spinner.
 */
package com.sollario.readerui.component.viewholder

import android.view.View
import android.widget.ProgressBar

import com.spreedinc.providers.talrotia.ladailynews.R

class LoadingContentViewHolder(itemView: View, recyclerClickListener: View.OnClickListener, private val blockerListener: View.OnClickListener?) :
	ContentViewHolder(itemView, recyclerClickListener) {

	var touchBlocker: View? = null

	init {
		// init(view) runs from the superclass constructor before blockerListener is assigned
		touchBlocker?.setOnClickListener(blockerListener)
	}

	override fun init(view: View) {
		super.init(view)
		touchBlocker = view.findViewById(R.id.ps_item_touchBlocker)
		touchBlocker?.setOnClickListener(blockerListener)
		view.findViewById<ProgressBar>(R.id.ps_item_progressSpinner)
	}
}
