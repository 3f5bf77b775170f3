/*
 * Shows a swipeable pager over copies of the items passed in its arguments and opens it on the
 * item whose title matches a given name. onCreate reads and clones the list and the name from the
 * arguments. onCreateView, which the fragment lifecycle calls afterwards, hands that list to a new
 * adapter and picks the starting page.
 */
package com.dorbeza.specialsection;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.spreedinc.providers.talrotia.ladailynews.R;

import java.util.ArrayList;
import java.util.Locale;

public class SpecialSectionItemPagerFragment extends Fragment {
    public String sectionName;
    public ArrayList items;
    public ViewPager pager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        try {
            // Each item is cloned, so the pager works on copies. An item whose clone fails has its
            // stack trace printed and is dropped.
            ArrayList parcelableItems = args.getParcelableArrayList("k_special_section_items");
            items = new ArrayList();
            for (SpecialSectionItem item : (ArrayList<SpecialSectionItem>) parcelableItems) {
                try {
                    SpecialSectionItem copy = (SpecialSectionItem) item.clone();
                    items.add(copy);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            this.sectionName = args.getString("k_special_section_item_name");
        } catch (BadParcelableException e) {
            items = new ArrayList();
            sectionName = "";
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            }
            setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_pager, container, false);
        pager = (ViewPager) view.findViewById(R.id.vpPager);
        SpecialSectionItemPagerAdapter adapter =
                new SpecialSectionItemPagerAdapter(getChildFragmentManager(), 0);
        // The adapter shares this fragment's items list and starts with an empty page cache.
        adapter.pageCache = new SparseArray<>();
        adapter.items = this.items;
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ClickedItemPageChangeListener(this));
        String str = this.sectionName;
        int index = 0;
        int position = 0;
        // The first item whose title equals sectionName, ignoring case under US locale rules,
        // becomes the start page. With no match, the pager starts at page 0.
        for (SpecialSectionItem item : (ArrayList<SpecialSectionItem>) this.items) {
            if (item.title.toLowerCase(Locale.US).
                    equals(str.toLowerCase(Locale.US))) {
                index = position;
                break;
            }
            ++position;
        }
        pager.setCurrentItem(index);
        // Activity setup runs only while the fragment is attached.
        if (this.isAdded()) {
            UIUtilities.setupActivity(this.getActivity());
        }
        return view;
    }
}
