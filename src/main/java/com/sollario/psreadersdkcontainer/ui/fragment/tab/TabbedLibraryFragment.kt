/*
 * Library screen with two tabs: position 0 shows bookmarks and any other position shows downloads,
 * each hosted as a child fragment in sollaRio_contentTarget. On each selection update, the other
 * tab's fragment is removed and cleared, and the wanted one is looked up by a fixed tag or
 * created, then placed with replace. It also resolves both tab text colours through the styling
 * manager, supplies the layout, and drops tab listeners and view references on teardown.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.tab

import android.text.TextUtils

import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioBookmarksFragment
import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioDownloadsFragment
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.utilities.ColourUtils
import com.spreedinc.providers.talrotia.ladailynews.R

open class TabbedLibraryFragment : TabbedContentFragment() {
    var downloadsFragment: SollaRioDownloadsFragment? = null
    var bookmarksFragment: SollaRioBookmarksFragment? = null

    /**
     * Unlike the base class, both colours pass through the styling manager: the normal colour
     * under "reader_text_primary" with textColor, and the selected colour under
     * "reader_text_primary_dark" with textColorDark.
     */
    final override fun applyTabTextColors() {
        try {
            if (!TextUtils.isEmpty(textColorDark) && !TextUtils.isEmpty(textColor)) {
                val stylingManager = ReaderManagerInstance.getInstance().stylingManager

                if (stylingManager != null) {
                    val defaultLiteTextPrimary = stylingManager.getColor(
                        "reader_text_primary",
                        ColourUtils.parseColour(textColor)
                    )

                    val defaultTextPrimary = stylingManager.getColor(
                        "reader_text_primary_dark",
                        ColourUtils.parseColour(textColorDark)
                    )
                    if (defaultTextPrimary != 0 && defaultLiteTextPrimary != 0) {
                        tabLayout?.setTabTextColors(defaultLiteTextPrimary, defaultTextPrimary)
                    }
                }
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * The local below shadows the field that super has just set; both read the same
     * selectedTabPosition, or 0 with no tab layout. A position of -1 (nothing selected) takes the
     * downloads branch.
     */
    final override fun updateSelectedTabPosition() {
        super.updateSelectedTabPosition()
        val selectedTabIndex = tabLayout?.selectedTabPosition ?: 0

        if (selectedTabIndex == 0) {
            //Bookmarks
            try {
                // Removes the downloads fragment first, so only one library fragment is held at a
                // time.
                if (downloadsFragment != null) {
                    try {
                        val ft = childFragmentManager.beginTransaction()
                        ft.remove(
                            downloadsFragment!!
                        )
                        ft.commit()
                        downloadsFragment = null
                    } catch (th: Throwable) {
                        th.printStackTrace()
                    }
                }
                // Reuses a fragment the manager still holds under the tag, such as one restored
                // after recreation, before creating a new one.
                bookmarksFragment =
                    childFragmentManager.findFragmentByTag("bookmarksFragment") as? SollaRioBookmarksFragment
                if (bookmarksFragment == null) {
                    bookmarksFragment =
                        SollaRioBookmarksFragment()
                }

                if (bookmarksFragment != null) {
                    try {
                        //Add myBookmarksFragment
                        val contentTransaction = childFragmentManager.beginTransaction()
                        // replace() swaps out whatever is in sollaRio_contentTarget, under a
                        // fixed tag that the lookup above relies on.
                        contentTransaction.replace(R.id.sollaRio_contentTarget,
                            bookmarksFragment!!, "bookmarksFragment")
                        contentTransaction.commit()
                    } catch (th: Throwable) {
                        th.printStackTrace()
                    }
                }
            } catch (th: Throwable) {
                th.printStackTrace()
            }
        } else {
            //Downloads
            try {
                // Mirror of the bookmarks branch: drop the bookmarks fragment before showing
                // downloads.
                if (bookmarksFragment != null) {
                    try {
                        val ft = childFragmentManager.beginTransaction()
                        ft.remove(
                            bookmarksFragment!!
                        )
                        ft.commit()
                        bookmarksFragment = null
                    } catch (th: Throwable) {
                        th.printStackTrace()
                    }
                }
                downloadsFragment =
                    childFragmentManager.findFragmentByTag("downloadsFragment") as? SollaRioDownloadsFragment
                if (downloadsFragment == null) {
                    downloadsFragment =
                        SollaRioDownloadsFragment()
                }

                if (downloadsFragment != null) {
                    try {
                        //Add myDownloadsFragment
                        val contentTransaction = childFragmentManager.beginTransaction()
                        // The "downloadsFragment" tag must match the findFragmentByTag lookup
                        // above for reuse to work.
                        contentTransaction.replace(R.id.sollaRio_contentTarget,
                            downloadsFragment!!, "downloadsFragment")
                        contentTransaction.commit()
                    } catch (th: Throwable) {
                        th.printStackTrace()
                    }
                }
            } catch (th: Throwable) {
                th.printStackTrace()
            }
        }
    }

    /**
     * The layout must provide sollaRio_contentTarget and sollaRio_contentSelectorTabs, which
     * setupViews and the transactions look up.
     */
    final override fun getLayout(): Int {
        return R.layout.ps_fragment_library_tabbed
    }

    /**
     * Repeats the onDestroyView cleanup in case the view teardown did not run. Once tabLayout is
     * null, the tab steps in the base styling methods are skipped.
     */
    final override fun onDestroy() {
        super.onDestroy()
        try {
            if (tabLayout != null) {
                tabLayout!!.clearOnTabSelectedListeners()
            }
            if (tabLayout != null) {
                tabLayout!!.setupWithViewPager(null)
            }
            tabLayout = null
            mRootView = null
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * Removes the tab listeners and any pager link, then drops the references to the tab layout
     * and root view so the destroyed views are not kept alive.
     */
    final override fun onDestroyView() {
        super.onDestroyView()
        try {
            if (tabLayout != null) {
                tabLayout!!.clearOnTabSelectedListeners()
            }
            if (tabLayout != null) {
                tabLayout!!.setupWithViewPager(null)
            }
            tabLayout = null
            mRootView = null

        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    companion object
}
