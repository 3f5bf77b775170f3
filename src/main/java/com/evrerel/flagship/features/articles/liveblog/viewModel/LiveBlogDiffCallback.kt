/*
 * Gives DiffUtil the two lists by position: a post's identity is its id, and its content is
 * compared with LiveBlogEntryModel.equals. For example, old [3, 2] and new [4, 3 with a later
 * time] yield 4 inserted, 3 changed and 2 removed.
 */
package com.evrerel.flagship.features.articles.liveblog.viewModel

import androidx.recyclerview.widget.DiffUtil
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogEntryModel

/** Compares two pages of live blog posts: the same post has the same id; it changed if its time or author did. */
class LiveBlogDiffCallback(private val oldItems: List<LiveBlogEntryModel>, private val newItems: List<LiveBlogEntryModel>) :
    DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].id == newItems[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition] == newItems[newItemPosition]
}
