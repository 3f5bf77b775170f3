/*
 * On each page the ViewPager selects, it stores the id of that position's SpecialSectionItem from
 * the fragment's items list under "prefs_special_section_clicked_item" in the "secure_preferences"
 * file.
 */
package com.dorbeza.specialsection;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * Remembers the item paged to as the clicked item, so the list scrolls to it when the reader goes
 * back.
 */
class ClickedItemPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final SpecialSectionItemPagerFragment fragment;

    ClickedItemPageChangeListener(SpecialSectionItemPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        // A detached fragment has no Activity to get preferences from, so that page change is not
        // recorded.
        if (fragment.getActivity() == null) {
            return;
        }
        SpecialSectionItem item = (SpecialSectionItem) fragment.items.get(position);
        fragment.getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE).edit()
                .putString("prefs_special_section_clicked_item", item.id)
                .apply();
    }
}
