// Stand-in for com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.viewholders;

import android.graphics.Typeface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;

/**
 * A list row: init(view) runs from the constructor (subclasses find their views there), the row's
 * click goes to the listener, and binding tags the row with its item and position. mPrimaryFont
 * (null keeps the layout's font) is the font rows apply to their main text.
 */
public class BaseRecyclerViewVH extends RecyclerView.ViewHolder {
    public final View.OnClickListener mClickListener;
    public Typeface mPrimaryFont;

    public BaseRecyclerViewVH(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        mClickListener = clickListener;
        init(itemView);
    }

    public void init(View view) {
        if (view != null && mClickListener != null) view.setOnClickListener(mClickListener);
    }

    /** Tags the row with its item (tag_metaItem) and position (tag_metaPosition). */
    public void bindDataToViewHolder(Object data, int position) {
        itemView.setTag(R.id.tag_metaItem, data);
        itemView.setTag(R.id.tag_metaPosition, position);
    }

    /** Called when the row is recycled. */
    /** Applies the row's look again after its data or the theme changed; the base row has nothing to apply. */
    public void refreshViews() {}

    public void recycleViewHolder() {
        itemView.setTag(R.id.tag_metaItem, null);
    }
}
