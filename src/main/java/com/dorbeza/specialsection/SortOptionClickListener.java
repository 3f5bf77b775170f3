/*
 * Turns a tapped sort option into the shared static sort order and shows the current items again
 * in that order.
 */
package com.dorbeza.specialsection;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * The sort choice: the chosen option (an index of special_section_sort_options) becomes the sort
 * order and the list is shown again in it.
 */
class SortOptionClickListener implements DialogInterface.OnClickListener {
    private final SpecialSectionContentItemAdapter adapter;

    SortOptionClickListener(SpecialSectionContentItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SpecialSectionContentItemAdapter.sortOption = which;
        // A fresh list is passed to showItems rather than the adapter's own list object.
        SpecialSectionContentItemAdapter.fragment.showItems(new ArrayList<SpecialSectionItem>(adapter.SpecialSectionItems));
        dialog.dismiss();
    }
}
