/*
 * Shared base for the article list adapters, giving them one callback type through which a tapped
 * row's position is reported.
 */
package com.evrerel.flagship.features.articles.mypost;

import androidx.recyclerview.widget.RecyclerView;

/** Base of the lists of saved and read articles, which report taps on their rows. */
public abstract class AbstractAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told of a tap on the row at position. */
    public interface ClickListener {
        void onItemClick(int position);
    }
}
