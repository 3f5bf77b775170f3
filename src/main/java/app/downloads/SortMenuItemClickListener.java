/*
 * Handles a pick from the downloads sort menu by using the menu item's id as an index into the
 * sort options given at construction. The button text is set from the chosen option before the
 * fragment is told.
 */
package app.downloads;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioDownloadsFragment;

/**
 * The downloads list's sort menu: the picked item (its id is the option's index) sorts the list
 * in that order, and the sort button shows the order's title.
 */
public final class SortMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final SollaRioDownloadsFragment fragment;
    public final SollaRioDownloadsFragment.SortOrder[] sortOptions;
    public final TextView sortButton;

    public SortMenuItemClickListener(SollaRioDownloadsFragment fragment, SollaRioDownloadsFragment.SortOrder[] sortOptions, TextView sortButton) {
        this.fragment = fragment;
        this.sortOptions = sortOptions;
        this.sortButton = sortButton;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Item ids must run from 0 to sortOptions.length - 1. For example, id 2 picks
        // sortOptions[2], and an id outside that range throws.
        SollaRioDownloadsFragment.SortOrder sortOrder = sortOptions[item.getItemId()];
        sortButton.setText(sortOrder.getTitle());
        fragment.setSortOrder(sortOrder);
        // Returning true marks the click as handled.
        return true;
    }
}
