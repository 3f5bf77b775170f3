/*
 * Base for the reader's side-menu fragment. IActionBarDelegate carries its taps out: the edition
 * button, menu items and views, actions the menu needs run, and header or footer bar items with
 * their positions.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import com.sollario.reader_sdk.fragment.BaseFragment

/** The reader's side menu; its action-bar delegate hears the taps on the menu and the bars. */
abstract class MenuDrawerFragment : BaseFragment() {

    /** Hears taps on the menu, its views and the header and footer bars. */
    interface IActionBarDelegate {
        fun onEditionButtonClicked()

        fun onMenuActionRequired(action: com.sollario.reader_sdk.component.action.Action?)

        fun onMenuItemTapped(menuId: String?)

        fun onMenuViewAction(a_viewId: String?)

        fun onHeaderMenuTapped(a_position: Int, a_item: IConfigNavigationBarItem?)

        fun onFooterMenuTapped(a_position: Int, a_item: IConfigNavigationBarItem?)
    }
}
