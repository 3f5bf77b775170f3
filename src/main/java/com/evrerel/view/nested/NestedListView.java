package com.evrerel.view.nested;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evrerel.view.selection.SelectableRecyclerView;

/**
 * A vertical list placed inside another scrolling container (a page of the article pager, a
 * search screen): it scrolls itself and hands the rest of a fling to its parent.
 */
public class NestedListView extends SelectableRecyclerView {

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    /** Adapter position of the first row on screen, or NO_POSITION. */
    public int getFirstVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return getChildCount() > 0 ? getChildAdapterPosition(getChildAt(0)) : NO_POSITION;
    }
}
