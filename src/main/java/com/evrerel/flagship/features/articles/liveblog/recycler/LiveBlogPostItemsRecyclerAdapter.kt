/*
 * Builds its views in code, without layouts: a media item gets an image view, and every other item
 * gets a text view. Binding fills them from the item. The shared helper supplies the image loader,
 * the tap handler, the link styles and the text style, and postView's context supplies the text
 * appearance.
 */
package com.evrerel.flagship.features.articles.liveblog.recycler

import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.features.articles.MediaOnClickListener
import com.evrerel.flagship.features.articles.models.MediaItem
import com.evrerel.flagship.features.articles.models.TextItem
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.evrerel.text.WpTextAppearanceSpan
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView

/**
 * The content of one live blog post: its paragraphs in the body style and its images (with their
 * captions), in order; other items show as their text, if any.
 */
class LiveBlogPostItemsRecyclerAdapter(
    private val items: List<Any>,
    private val postView: View,
    private val helper: RecyclerAdapterHelper
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int =
        if (items[position] is MediaItem) VIEW_TYPE_IMAGE else VIEW_TYPE_TEXT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = if (viewType == VIEW_TYPE_IMAGE) {
            // adjustViewBounds lets the image's height follow its picture within the wrap-content
            // height.
            NetworkAnimatedImageView(parent.context).apply { adjustViewBounds = true }
        } else {
            // LinkMovementMethod makes the links in the HTML tappable.
            TextView(parent.context).apply { movementMethod = LinkMovementMethod.getInstance() }
        }
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        if (view is NetworkAnimatedImageView && item is MediaItem) {
            view.contentDescription = item.caption
            view.loadImage(helper.imageLoader, item.url)
            // A new listener on each bind, so a recycled view opens the item it now shows.
            view.setOnClickListener(MediaOnClickListener(item, helper.clickProvider))
        } else if (view is TextView) {
            // An item that is not a TextItem gets empty HTML, and so shows empty text.
            val html = (item as? TextItem)?.content ?: ""
            // trimEnd drops the trailing newlines that fromHtml adds after a paragraph; for
            // example "<p>Hi</p>" gives "Hi\n\n" before trimming.
            val text = helper.withLinkStyles(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).trimEnd())
            // The body style spans the whole text and is added after the link styles.
            text.setSpan(WpTextAppearanceSpan(postView.context, helper.textStyle), 0, text.length, 0)
            view.text = text
        }
    }

    companion object {
        const val VIEW_TYPE_TEXT = 0
        const val VIEW_TYPE_IMAGE = 1
    }
}
