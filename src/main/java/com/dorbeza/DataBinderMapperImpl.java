/*
 * Maps layout resource ids to generated view bindings for four layouts and back again. The static
 * layoutIds table turns a layout id into a branch number from 1 to 4. For that layout,
 * getDataBinder checks that the root view's tag is the expected string, gathers child views into
 * an array with BindingViews.mapBindings and builds the binding. For three of the layouts it then
 * clears the plain tags, stores the binding on the root under R.id.dataBinding and calls
 * invalidateAll. getLayoutId reverses the lookup from tag string to layout id, convertBrIdToString
 * turns a binding variable id into its name, and collectDependencies chains in the library's own
 * mapper.
 */
package com.dorbeza;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.databinding.BindingViews;
import com.dorbeza.databinding.CustomizeListItemBindingImpl;
import com.dorbeza.databinding.FragmentNewsSubscriptionBindingImpl;
import com.dorbeza.databinding.FragmentYourNewsTopicBindingImpl;
import com.dorbeza.databinding.InterestListItemBindingImpl;
import com.spreedinc.providers.talrotia.ladailynews.R;

import helpers.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keys are R.layout ids and values pick the branch in getDataBinder. SparseIntArray.get
     * returns 0 for a missing key, so a layout not listed here falls through to the null return.
     */
    public static final SparseIntArray layoutIds;

    static {
        // The capacity of 4 only presizes the array for the four entries below; adding more still
        // works.
        SparseIntArray sparseIntArray = new SparseIntArray(4);
        layoutIds = sparseIntArray;
        sparseIntArray.put(R.layout.customize_list_item, 1);
        sparseIntArray.put(R.layout.fragment_news_subscription, 2);
        sparseIntArray.put(R.layout.fragment_your_news_topic, 3);
        sparseIntArray.put(R.layout.interest_list_item, 4);
    }

    @Override
    public final List collectDependencies() {
        // The data binding framework also consults each mapper returned here, so layouts known
        // only to the base adapters mapper still resolve.
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int i) {
        // Here i is a layout resource id, not a branch number. For example
        // R.layout.fragment_your_news_topic gives 3, while an unknown id gives 0 and skips every
        // branch.
        int i2 = layoutIds.get(i);
        if (i2 > 0) {
            Object tag = view.getTag();
            // The tag is checked before any branch because it is the only proof that the view was
            // inflated from the expected layout; a missing tag throws instead of returning null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (i2 == 1) {
                // The tag must equal exactly the string stored for this layout in
                // InnerLayoutIdLookup; any other value throws IllegalArgumentException naming the
                // received tag.
                if (!"layout/customize_list_item_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for customize_list_item is invalid. Received: " + tag);
                }
                Object[] bindings = new Object[2];
                // No id table is passed here. The two slots are read straight back as the root
                // LinearLayout at index 0 and the TextView at index 1.
                BindingViews.mapBindings(view, bindings, null);
                LinearLayout itemLayout = (LinearLayout) bindings[0];
                TextView itemText = (TextView) bindings[1];
                CustomizeListItemBindingImpl binding = new CustomizeListItemBindingImpl(dataBindingComponent, view, itemLayout, itemText);
                // All flags are set while the tags are cleared, and then narrowed to 8 inside the
                // lock, so the first invalidateAll() call re-binds every field.
                binding.dirtyFlags = -1L;
                binding.itemLayout.setTag(null);
                binding.itemText.setTag(null);
                // The binding goes into the keyed R.id.dataBinding slot, which is separate from
                // the plain tag that was just cleared, so clearing tags does not remove it.
                view.setTag(R.id.dataBinding, binding);
                synchronized (binding) {
                    binding.dirtyFlags = 8L;
                }
                // Calling invalidateAll before returning means the caller always receives a
                // binding that is already marked for a full rebind.
                binding.invalidateAll();
                return binding;
            }
            if (i2 == 2) {
                if (!"layout/fragment_news_subscription_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for fragment_news_subscription is invalid. Received: " + tag);
                }
                Object obj = FragmentNewsSubscriptionBindingImpl.sViewsWithIds;
                SparseIntArray viewIds = FragmentNewsSubscriptionBindingImpl.sViewsWithIds;
                // Fifteen slots cover index 0, the NestedScrollView root, up to index 14;
                // sViewsWithIds tells mapBindings which child id belongs in which slot.
                Object[] bindings = new Object[15];
                BindingViews.mapBindings(view, bindings, viewIds);
                // Slot numbers are fixed by sViewsWithIds, so the RecyclerView is read from slot 1
                // and the Toolbar from slot 6. If the layout's ids or view types change, these
                // indices and casts must change with them, or a ClassCastException follows.
                LinearLayout linearLayout = (LinearLayout) bindings[13];
                TextView textView = (TextView) bindings[14];
                ImageView imageView = (ImageView) bindings[3];
                ConstraintLayout constraintLayout = (ConstraintLayout) bindings[7];
                ImageView secondImageView = (ImageView) bindings[8];
                ImageView thirdImageView = (ImageView) bindings[4];
                LinearLayout secondLinearLayout = (LinearLayout) bindings[11];
                ConstraintLayout secondConstraintLayout = (ConstraintLayout) bindings[2];
                RecyclerView recyclerView = (RecyclerView) bindings[1];
                Toolbar toolbar = (Toolbar) bindings[6];
                TextView secondTextView = (TextView) bindings[12];
                TextView thirdTextView = (TextView) bindings[5];
                TextView fourthTextView = (TextView) bindings[10];
                TextView fifthTextView = (TextView) bindings[9];
                FragmentNewsSubscriptionBindingImpl binding = new FragmentNewsSubscriptionBindingImpl(dataBindingComponent, view,
                        linearLayout, imageView, secondImageView, thirdImageView, secondLinearLayout, recyclerView,
                        secondTextView, thirdTextView);
                ((NestedScrollView) bindings[0]).setTag(null);
                binding.recyclerId.setTag(null);
                view.setTag(R.id.dataBinding, binding);
                binding.invalidateAll();
                return binding;
            }
            if (i2 == 3) {
                if (!"layout/fragment_your_news_topic_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for fragment_your_news_topic is invalid. Received: " + tag);
                }
                Object idMap = FragmentYourNewsTopicBindingImpl.sViewsWithIds;
                SparseIntArray viewIds = FragmentYourNewsTopicBindingImpl.sViewsWithIds;
                // Two slots: the root ConstraintLayout at 0 and the RecyclerView at 1, placed
                // using sViewsWithIds.
                Object[] bindings = new Object[2];
                BindingViews.mapBindings(view, bindings, viewIds);
                // The root is cast from slot 0 and its plain tag is cleared below, as the roots
                // are in the other branches.
                ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
                RecyclerView recyclerView = (RecyclerView) bindings[1];
                FragmentYourNewsTopicBindingImpl binding = new FragmentYourNewsTopicBindingImpl(dataBindingComponent, view,
                        rootLayout, recyclerView);
                binding.dirtyFlags = -1L;
                binding.rootLayout.setTag(null);
                view.setTag(R.id.dataBinding, binding);
                synchronized (binding) {
                    binding.dirtyFlags = 4L;
                }
                binding.invalidateAll();
                return binding;
            }
            if (i2 == 4) {
                if (!"layout/interest_list_item_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for interest_list_item is invalid. Received: " + tag);
                }
                // This layout skips the tag clearing and the initial invalidateAll() call used by
                // the other three.
                return new InterestListItemBindingImpl(dataBindingComponent, view);
            }
        }
        // Null is returned for any layout id absent from layoutIds, including 0.
        return null;
    }

    /** None of these layouts has a merge root, so there is no binding over several views. */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] views, int i) {
        return null;
    }

    @Override
    public final int getLayoutId(String tag) {
        // A null tag or an unknown tag gives 0. For example "layout/interest_list_item_0" gives
        // R.layout.interest_list_item.
        Integer layoutId = tag == null ? null : InnerLayoutIdLookup.sKeys.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public final String convertBrIdToString(int i) {
        // SparseArray.get returns null for an id outside 0 to 9. For example 8 gives "viewModel".
        return InnerBrLookup.sKeys.get(i);
    }

    /**
     * Keeping the table in a nested class means it is built only when convertBrIdToString first
     * touches it, since Java initializes a class on first use.
     */
    public static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<>(10);

        static {
            SparseArray<String> sparseArray = sKeys;
            sparseArray.put(0, "_all");
            sparseArray.put(1, "cnt");
            sparseArray.put(2, "i");
            sparseArray.put(3, "interest");
            sparseArray.put(4, "item");
            sparseArray.put(5, "item1");
            sparseArray.put(6, "position");
            sparseArray.put(7, "position1");
            sparseArray.put(8, "viewModel");
            sparseArray.put(9, "vm");
        }
    }

    public static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<>(4);

        static {
            HashMap<String, Integer> hashMap = sKeys;
            // Each call covers two of the four layouts in layoutIds, giving the two layout ids
            // first and their tags after them in the same order.
            StringUtils.putPair(R.layout.customize_list_item, R.layout.fragment_news_subscription, "layout/customize_list_item_0", "layout/fragment_news_subscription_0", hashMap);
            StringUtils.putPair(R.layout.fragment_your_news_topic, R.layout.interest_list_item, "layout/fragment_your_news_topic_0", "layout/interest_list_item_0", hashMap);
        }
    }
}
