// Stand-in for com.sollario.reader_sdk.adapter.PSContentAdapter of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.object.content.BaseContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH;
import com.sollario.reader_sdk.fragment.popups.PSBookmarksFragment;
import com.sollario.reader_sdk.fragment.popups.PSDownloadedFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of the bookmarks and downloads screens, one per item: an edition item is the tab of
 * downloaded editions, any other item (a page) the tab of bookmarked pages.
 */
public class PSContentAdapter extends FragmentStatePagerAdapter {
    public List<Object> mItems;

    public PSContentAdapter(FragmentManager fragmentManager, List items) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mItems = items != null ? new ArrayList<>(items) : new ArrayList<>();
    }

    public List<Object> getItems() {
        return mItems;
    }

    public void setItems(List<?> items) {
        mItems = items != null ? new ArrayList<>(items) : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mItems.get(position) instanceof PageCollection ? new PSDownloadedFragment() : new PSBookmarksFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ReaderManagerInstance.getInstance().getApplicationContext().getString(
                mItems.get(position) instanceof PageCollection ? R.string.ps_tab_downloads : R.string.ps_tab_bookmarks);
    }

    /** A list of bookmarked pages or downloaded editions, one titled row each. */
    public static class Rows extends BaseRecyclerViewAdapter {
        public Rows(List items, View.OnClickListener listener) {
            super(items);
            mItemClickListener = listener;
        }

        @Override
        public int getLayout(int viewType) {
            return R.layout.view_simple_text;
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
            return new BaseRecyclerViewVH(view, mItemClickListener);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            Object item = mList.get(position);
            CharSequence title = item instanceof BaseContent ? ((BaseContent) item).getDisplayName()
                    : item instanceof PageCollection ? ((PageCollection) item).getDisplayName() : String.valueOf(item);
            if (holder.itemView instanceof TextView) ((TextView) holder.itemView).setText(title);
        }
    }
}
