/*
 * Forwards a click on the map's item card to a MapCardClickListener for whatever item
 * SpecialSectionMapFragment currently holds as selected.
 */
package com.dorbeza.specialsection;

import android.view.View;

/**
 * A click on the map's item card (inside its flag holder) opens the item pager at the selected
 * item.
 */
class SelectedItemCardClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        SpecialSectionItem item = SpecialSectionMapFragment.selectedItem;
        // With no selection the click does nothing.
        if (item != null) {
            new MapCardClickListener(item).onClick(view);
        }
    }
}
