package com.sollario.timessdk.ui.adapter.gallery

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sollario.configlib.model.HelperScreen
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentHelperScreen
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentHelperScreenBrightcovePlayer
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentHelperScreenFinalPage

/**
 * The pages of the reader's helper screens: a screen with a video gets a player, the last screen
 * the page with the exit button, the others an image page.
 */
class HelperScreenGalleryAdapter(fm: FragmentManager, private val screens: List<HelperScreen>, behavior: Int) : GalleryPagerAdapter(fm, behavior) {

    override fun getCount(): Int = screens.size

    override fun getItem(position: Int): Fragment {
        val screen = screens[position]
        val args = Bundle()
        val video = screen.video()
        return when {
            video != null -> FragmentHelperScreenBrightcovePlayer().also {
                args.putParcelable("arg_popup", screen)
                it.setContent(video)
                it.arguments = args
            }
            position == screens.size - 1 -> FragmentHelperScreenFinalPage().also {
                args.putParcelable("arg_content", screen)
                it.arguments = args
            }
            else -> FragmentHelperScreen().also {
                args.putParcelable("arg_content", screen)
                it.arguments = args
            }
        }
    }
}
