/*
 * Shows a special section's items in a staggered grid and keeps that grid usable across loading,
 * sorting and configuration changes. onCreate reads the FrontPageItem argument and creates the
 * item list, and onCreateView builds the adapter around that same list, sizes the grid from
 * resources and shows any items that arrived early. Loaded items enter through onItemsLoaded,
 * either going straight to showItems or waiting in pendingItems until the view exists. showItems
 * sorts the shared list by the adapter's static sort option, refreshes the grid and scrolls to the
 * last clicked item stored in preferences. onConfigurationChanged remembers a visible item and
 * scrolls back to it once the grid has been rebuilt.
 */
package com.dorbeza.specialsection;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.spreedinc.providers.talrotia.ladailynews.R;

import java.util.ArrayList;
import java.util.Collections;

public class SpecialSectionListFragment extends Fragment {
    public FrontPageItem frontPageItem;
    /**
     * The adapter reads this list directly, and showItems refills it in place so that reference
     * stays valid; it is null until onCreate, which onItemsLoaded uses to decide whether to
     * buffer.
     */
    public ArrayList<SpecialSectionItem> savedItems;
    /**
     * Set to this fragment in onCreate and used only to reach resources.
     */
    public SpecialSectionListFragment hostFragment;
    /**
     * Items that arrived before onCreate; onCreateView shows them.
     */
    public ArrayList<SpecialSectionItem> pendingItems;
    /**
     * Static, so every instance shares it and each onCreate replaces it.
     */
    public static Typeface titleTypeface;
    public RecyclerView recyclerView;
    public SpecialSectionContentItemAdapter adapter;
    public View rootView;
    public ViewGroup container;
    public StaggeredGridLayoutManager layoutManager;
    /**
     * Holds the id of the last clicked item, which scrollToClickedItem reads.
     */
    public SharedPreferences preferences;

    public SpecialSectionListFragment()
    {
        super();
    }

    /**
     * Shows the empty message only when savedItems is empty, and does nothing before onCreateView
     * has inflated rootView.
     */
    public final void updateEmptyView()
    {
        if (rootView != null)
        {
            View findViewById = rootView.findViewById(R.id.saved_empty);
            int i;
            if (savedItems.size()>0)
            {
                // 8 is View.GONE and 0 is View.VISIBLE.
                i = 8;
            }
            else
            {
                i = 0;
            }
            findViewById.setVisibility(i);
        }
    }
    @Override
    public final void onConfigurationChanged(Configuration config)
    {
        // One slot per span for that span's first visible item; a slot keeps -1 if the lookup
        // fails.
        int[] positions = {-1, -1};
        try
        {
            // The layout manager throws when the array is shorter than its span count, so with
            // more than two columns both slots keep -1.
            layoutManager.findFirstVisibleItemPositions(positions);
        }
        catch (Exception ignored)
        {
        }
        SpecialSectionItem firstItem;
        if (adapter.getItem(positions[0]) != null)
        {
            firstItem = adapter.getItem(positions[0]);
        }
        else
        {
            firstItem = null;
        }
        SpecialSectionItem secondItem;
        if (adapter.getItem(positions[1]) != null)
        {
            secondItem = adapter.getItem(positions[1]);
        }
        else
        {
            secondItem = null;
        }
        // Keep whichever visible item comes first so it stays in view after the relayout
        if (firstItem != null && secondItem == null)
        {
            secondItem = firstItem;
        }
        else if ((firstItem != null || secondItem == null) && firstItem != null && secondItem != null)
        {
            if (firstItem.position < secondItem.position)
            {
                secondItem = firstItem;
            }
        }
        int pos = adapter.findPosition(secondItem);
        // Steps back one slot unless the previous slot is special, e.g. pos 5 with an ordinary
        // slot 4 anchors at 4; pos 0 never moves.
        if (pos > 0 && !adapter.isSpecialPosition(pos - 1))
        {
            pos--;
            secondItem = adapter.getItem(pos);
        }
        // Final copy so the layout listener can capture it.
        final SpecialSectionItem anchorItem = secondItem;
        super.onConfigurationChanged(config);
        final ViewTreeObserver viewTreeObserver = container.getViewTreeObserver();
        // The rebuild waits for the next layout pass, so resources and the container already
        // reflect the new configuration.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The fragment may have been detached before this layout ran, and getResources
                // would then throw.
                if (!isAdded())
                {
                    return;
                }
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The column count is a resource that can differ per configuration, so a new
                // layout manager is built instead of reusing the old one.
                int columnCount = getResources().getInteger(R.integer.front_page_column_count);
                layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
                adapter.headerMode =columnCount;
                // HEADER_INTERVAL is static and therefore shared by every adapter instance.
                SpecialSectionContentItemAdapter.HEADER_INTERVAL = hostFragment.getResources().getInteger(R.integer.below_fold_offset);
                recyclerView.setLayoutManager(layoutManager);
                if (anchorItem != null)
                {
                    int adapterPosition = adapter.findPosition(anchorItem);
                    // Only positions from 1 to itemCount-1 are restored, so an anchor at 0 leaves
                    // the grid where the new layout puts it.
                    if (adapterPosition > 0 && adapterPosition < adapter.getItemCount())
                    {
                        layoutManager.scrollToPosition(adapterPosition);
                    }
                }
                viewTreeObserver.removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        hostFragment = this;
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = getActivity().getSharedPreferences("secure_preferences", 0);
        savedItems = new ArrayList<>();
        titleTypeface = Typeface.createFromAsset(hostFragment.getActivity().getAssets(), hostFragment.getResources().getString(R.string.font_special_title));
        Bundle arguments = getArguments();
        try
        {
            // A parcel that cannot be read removes this fragment, but frontPageItem stays null and
            // onCreateView must tolerate that.
            frontPageItem = (FrontPageItem) arguments.getParcelable("k_front_page_item");
        }
        catch (BadParcelableException e)
        {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_content_front_page_special_section, container, false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.sectionRecyclerView);
        this.container = container;
        ArrayList<SpecialSectionItem> items = savedItems;
        FrontPageItem item = this.frontPageItem;
        // The adapter gets the same savedItems list, not a copy, so showItems changes reach it
        // through notifyDataSetChanged.
        SpecialSectionContentItemAdapter adapter2 = new SpecialSectionContentItemAdapter();
        adapter2.showHeader = true;
        // fragment is a static field, so the adapter class refers to whichever instance created
        // its view most recently.
        SpecialSectionContentItemAdapter.fragment = this;
        adapter2.frontPage = item;
        adapter2.SpecialSectionItems = items;
        LayoutInflater.from(getContext());
        adapter2.prefs = SpecialSectionContentItemAdapter.fragment.getActivity().getSharedPreferences("secure_preferences", 0);
        adapter2.titleTypeface = Typeface.createFromAsset(SpecialSectionContentItemAdapter.fragment.getActivity().getAssets(), SpecialSectionContentItemAdapter.fragment.getResources().getString(R.string.font_special_title));
        adapter2.rankTypeface = Typeface.createFromAsset(SpecialSectionContentItemAdapter.fragment.getActivity().getAssets(), SpecialSectionContentItemAdapter.fragment.getResources().getString(R.string.font_special_section_pin));
        // Read from the window's decor view, which reports 0 until it has been laid out.
        adapter2.decorWidth = SpecialSectionContentItemAdapter.fragment.getActivity().getWindow().getDecorView().getWidth();
        adapter = adapter2;
        this.recyclerView.setAdapter(adapter2);
        int columnCount = getResources().getInteger(R.integer.front_page_column_count);
        TextView textView = (TextView) rootView.findViewById(R.id.title_banner);
        // This particular section shows a title banner instead of the adapter header
        if (frontPageItem != null && frontPageItem.getSectionId().equals("" + 1000004))
        {
            adapter.showHeader = false;
            textView.setTypeface(titleTypeface, 1);
            textView.setVisibility(View.VISIBLE);
        }
        else
        {
            textView.setVisibility(View.GONE);
        }
        // Same setup as the configuration-change listener; keep both in step when changing either.
        layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        adapter.headerMode = columnCount;
        SpecialSectionContentItemAdapter.HEADER_INTERVAL = hostFragment.getResources().getInteger(R.integer.below_fold_offset);
        recyclerView.setLayoutManager(layoutManager);
        ArrayList<SpecialSectionItem> arrayList = pendingItems;
        // Items buffered by onItemsLoaded before the view existed are shown now; otherwise only
        // the empty view is updated.
        if (arrayList == null || arrayList.size() <= 0)
        {
            updateEmptyView();
        }
        else
        {
            showItems(pendingItems);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
        });
        return rootView;
    }
    /**
     * Needs adapter and rootView from onCreateView. Sort options map as 0 rank inverse, 1 rank, 2
     * price, 3 price inverse, 4 name, 5 name inverse; any other value keeps load order.
     */
    public final void showItems(ArrayList<SpecialSectionItem> items)
    {
        savedItems.clear();
        savedItems.addAll(items);
        switch (SpecialSectionContentItemAdapter.sortOption)
        {
            case 5:
                Collections.sort(savedItems, new SpecialSectionItem.NameInverseLexicographicComparator());
                break;
            case 4:
                Collections.sort(savedItems, new SpecialSectionItem.NameLexicographicComparator());
                break;
            case 3:
                Collections.sort(savedItems, new SpecialSectionItem.PriceInverseComparator());
                break;
            case 2:
                Collections.sort(savedItems, new SpecialSectionItem.PriceComparator());
                break;
            case 1:
                Collections.sort(savedItems, new SpecialSectionItem.RankComparator());
                break;
            case 0:
                Collections.sort(savedItems, new SpecialSectionItem.RankInverseComparator());
                break;
        }
        this.adapter.notifyDataSetChanged();
        // Loading indicators are hidden once any result is shown, even an empty one.
        this.rootView.findViewById(R.id.busy_progress).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.centered_logo).setVisibility(View.GONE);
        this.updateEmptyView();
        scrollToClickedItem();
    }

    /**
     * savedItems is non-null once onCreate has run; before that, items are copied into
     * pendingItems for onCreateView.
     */
    public final void onItemsLoaded(ArrayList<SpecialSectionItem> loadedItems)
    {
        if (savedItems != null)
        {
            showItems(loadedItems);
        }
        else
        {
            pendingItems = new ArrayList<>();
            pendingItems.addAll(loadedItems);
        }
        updateEmptyView();
    }

    /**
     * Scrolls to the adapter slot whose item id matches the stored clicked id; if none matches,
     * position stays 0 and the grid goes to the top, and without a stored id or layout manager
     * nothing happens.
     */
    public final void scrollToClickedItem()
    {
        String clickedId = null;
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
        {
            clickedId = sharedPreferences.getString("prefs_special_section_clicked_item", null);
        }
        if (clickedId != null && layoutManager != null)
        {
            int position = 0;
            for (int i = 0; i < adapter.getItemCount(); i++)
            {
                SpecialSectionItem item = adapter.getItem(i);
                // Stops at the first match, so duplicate ids scroll to the earliest slot.
                if (item != null && item.id.equals(clickedId))
                {
                    position = i;
                    break;
                }
            }
            layoutManager.scrollToPosition(position);
        }
    }
}
