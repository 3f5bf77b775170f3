/*
 * Opens the item pager from a tapped list card. The tapped item is found through the holder's
 * bound adapter and position, and its id is saved under the clicked-item key in the adapter's
 * prefs. The activity then receives the title and a copy of the adapter's items.
 */
package com.dorbeza.specialsection;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * A click on a list card remembers it as the clicked item and opens the item pager at it, paging
 * through the list's items.
 */
class ListItemClickListener implements View.OnClickListener {
    private final SpecialSectionContentItemAdapter.ViewHolder_Content holder;

    ListItemClickListener(SpecialSectionContentItemAdapter.ViewHolder_Content holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        SpecialSectionContentItemAdapter adapter = (SpecialSectionContentItemAdapter) holder.getBindingAdapter();
        SpecialSectionItem item = adapter != null ? adapter.getItem(holder.getBindingAdapterPosition()) : null;
        // The activity comes from the adapter class's static fragment, not from the clicked view.
        FragmentActivity activity = SpecialSectionContentItemAdapter.fragment.getActivity();
        // Nothing happens when the holder is no longer bound, because there is then no adapter and
        // so no item, or when the activity does not implement MainCallbacks.
        if (item == null || !(activity instanceof MainCallbacks)) {
            return;
        }
        adapter.prefs.edit().putString("prefs_special_section_clicked_item", item.id).apply();
        ((MainCallbacks) activity).openSpecialSectionItems(item.title, new ArrayList<SpecialSectionItem>(adapter.SpecialSectionItems));
    }
}
