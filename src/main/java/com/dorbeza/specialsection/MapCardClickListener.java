/*
 * Opens the item pager from the map's overlay card. It goes through the map fragment's static
 * instance for the activity, passes the entry's title as the item to open, and passes a copy of
 * the fragment's static items list.
 */
package com.dorbeza.specialsection;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * A click on the map's item card opens the item pager at the card's item, paging through the
 * map's items.
 */
class MapCardClickListener implements View.OnClickListener {
    private final SpecialSectionItem entry;

    MapCardClickListener(SpecialSectionItem entry) {
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        // The instanceof test also fails on a null activity, so a click that arrives after the
        // fragment has detached does nothing.
        FragmentActivity activity = SpecialSectionMapFragment.instance.getActivity();
        if (activity instanceof MainCallbacks) {
            ((MainCallbacks) activity).openSpecialSectionItems(entry.title, new ArrayList(SpecialSectionMapFragment.items));
        }
    }
}
