/*
 * Base of the gallery adapters: it holds the edition id that subclasses read when they build each
 * page.
 */
package com.sollario.timessdk.ui.adapter.gallery

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/** The pages of a reader popover's gallery, one fragment per item, of the given edition. */
abstract class GalleryPagerAdapter(fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {
    var editionGuid: String? = null
}
