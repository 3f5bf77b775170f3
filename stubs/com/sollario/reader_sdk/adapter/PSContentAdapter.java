// Stand-in for com.sollario.reader_sdk.adapter.PSContentAdapter of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.object.content.BaseContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH;

import java.util.List;

/** A list of bookmarked pages or downloaded editions, one titled row each. */
public class PSContentAdapter extends BaseRecyclerViewAdapter {
    public PSContentAdapter(List items, View.OnClickListener listener) {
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
