// Stand-in for com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over mList: rows are inflated from getLayout(viewType) and made by
 * getViewHolder(view, viewType); BaseRecyclerViewVH rows get their item bound and are told when
 * recycled. mTextColour (0 = layout colour) and the fonts (null = layout font) are for
 * subclasses to apply to their rows.
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Object> mList;
    public View.OnClickListener mItemClickListener;
    public int mTextColour;
    public Typeface mPrimaryFont;
    public Typeface mSecondaryFont;

    public BaseRecyclerViewAdapter() {
        this(new ArrayList<>());
    }

    /** An empty adapter whose rows report clicks to the listener. */
    public BaseRecyclerViewAdapter(View.OnClickListener itemClickListener) {
        this(new ArrayList<>());
        mItemClickListener = itemClickListener;
    }

    @SuppressWarnings("unchecked")
    public BaseRecyclerViewAdapter(List list) {
        mList = list != null ? (List<Object>) list : new ArrayList<>();
    }

    public abstract int getLayout(int viewType);

    public abstract RecyclerView.ViewHolder getViewHolder(View view, int viewType);

    public List<Object> getItems() {
        return mList;
    }

    @SuppressWarnings("unchecked")
    public void setItems(List<?> items) {
        mList = items != null ? (List<Object>) items : new ArrayList<>();
        notifyDataSetChanged();
    }

    /** The text colour rows use (0 keeps the layout's colour); rebinds the rows. */
    /** Shows the items in place of the ones shown. */
    public void updateAdapterItems(List<?> items) {
        setItems(items);
    }

    public void setTextColour(int colour) {
        mTextColour = colour;
        notifyDataSetChanged();
    }

    public void setItemClickListener(View.OnClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        return getViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseRecyclerViewVH) ((BaseRecyclerViewVH) holder).bindDataToViewHolder(mList.get(position), position);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof BaseRecyclerViewVH) ((BaseRecyclerViewVH) holder).recycleViewHolder();
    }

    /** Called when the list is done with the adapter. */
    public void onAdapterDestroyed() {
        mItemClickListener = null;
    }
}
