/*
 * Feeds the item pager one ItemFragment per element of items, and each page gets its item
 * parcelled into the fragment's arguments. getItem records every page it makes in pageCache under
 * its position, and destroyItem removes it. The cache therefore maps positions to the pages the
 * pager currently holds. The caller must assign both items and pageCache before the pager asks for
 * pages, because the constructor sets neither.
 */
package com.dorbeza.specialsection;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.spreedinc.providers.talrotia.ladailynews.R;

import java.util.ArrayList;

/**
 * Pages of the special section's item pager: one detail page per item, kept in pageCache while it
 * exists.
 */
public class SpecialSectionItemPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * A raw list: every element must be a SpecialSectionItem, or the casts in getItem and
     * getPageTitle throw ClassCastException.
     */
    public ArrayList items;
    public SparseArray<Fragment> pageCache;

    public SpecialSectionItemPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        ItemFragment page = new ItemFragment();
        Bundle args = new Bundle();
        // This key must match the one ItemFragment reads back.
        args.putParcelable("k_special_section_item", (SpecialSectionItem) items.get(position));
        page.setArguments(args);
        pageCache.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pageCache.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return items != null ? items.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((SpecialSectionItem) items.get(position)).title;
    }

    /**
     * The detail page of one item: rank, title, address, price level, phone, website and hours;
     * rows without a value are hidden.
     */
    public static class ItemFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.special_section_item_page, container, false);
            // The item is read from the arguments rather than a field, because arguments survive
            // the framework recreating the fragment.
            SpecialSectionItem item = requireArguments().getParcelable("k_special_section_item");
            ((TextView) view.findViewById(R.id.special_section_list_rank)).setText(String.valueOf(item.rank));
            show(view, R.id.cell_title, item.title);
            show(view, R.id.cell_address, item.location);
            // Builds a string of price NUL characters and replaces each with "$", so price 3 gives
            // "$$$". A price of zero or less passes null, which hides the row.
            show(view, R.id.cell_price, item.price > 0 ? new String(new char[item.price]).replace('\0', '$') : null);
            show(view, R.id.cell_phone_number, item.phone);
            show(view, R.id.cell_website, item.website);
            show(view, R.id.cell_hours_text, item.hours);
            return view;
        }

        private static void show(View page, int id, String text) {
            TextView view = page.findViewById(id);
            view.setText(text);
            view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
