/*
 * Keeps the gallery's close button and its bar hidden until the helper triggers them. bind hides
 * both views, then stores in the helper a CloseGalleryBinding whose callback makes them visible.
 * unbind hides them again, so a reused holder starts hidden.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.view.View
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.articles.models.CloseGalleryButtonItem
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import listeners.BackgroundClickListener

class CloseGalleryButtonViewHolder(view: View): ArticleContentViewHolder(view) {
    companion object{
        const val DEFAULT_VISIBILITY = 0
    }

    val closeGalleryButtonBar : View = view.findViewById(R.id.close_gallery_button_bar)
    val closeGalleryButton : View = view.findViewById(R.id.close_gallery_button)

    override fun bind(item: Any, position: Int, helper: RecyclerAdapterHelper) {
        this.boundItem = item
        // Only a CloseGalleryButtonItem gets wired; any other item is stored as boundItem while
        // the views keep their last state.
        if (item is CloseGalleryButtonItem) {
            val bindItem = item.parentItem
            closeGalleryButtonBar.visibility = View.INVISIBLE
            closeGalleryButton.visibility = View.INVISIBLE
            // Each bind replaces the helper's closeGalleryBinding, so only the most recently bound
            // holder can be shown through it.
            helper.closeGalleryBinding = CloseGalleryBinding(this) {
                closeGalleryButtonBar.visibility = View.VISIBLE
                closeGalleryButton.visibility = View.VISIBLE
            }

            closeGalleryButton.setOnClickListener(
                BackgroundClickListener(
                    2,
                    helper,
                    bindItem,
                    item
                )
            )
        }
    }

    override fun unbind() {
        closeGalleryButtonBar.visibility = View.INVISIBLE
        closeGalleryButton.visibility = View.INVISIBLE
    }
}
