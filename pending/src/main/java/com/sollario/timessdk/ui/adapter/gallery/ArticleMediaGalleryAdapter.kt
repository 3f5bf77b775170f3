package com.sollario.timessdk.ui.adapter.gallery

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentArticleImage
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentBrightcovePlayer
import com.sollario.timessdk.ui.fragment.reader.popover.MediaItem

/** The pages of an article's media gallery: a player for each video, an image page for each image. */
class ArticleMediaGalleryAdapter(fm: FragmentManager, private val items: List<MediaItem>, behavior: Int) : GalleryPagerAdapter(fm, behavior) {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Fragment {
        val args = Bundle()
        args.putString("arg_edition_id", editionGuid)
        return when (val item = items[position]) {
            is TemplateVideo -> FragmentBrightcovePlayer().also {
                it.setContent(item)
                it.arguments = args
            }
            else -> FragmentArticleImage().also {
                args.putSerializable(FragmentArticleImage.ARG_IMAGE, item as? TemplateImage)
                it.arguments = args
            }
        }
    }
}
