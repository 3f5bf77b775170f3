// Stand-in for com.sollario.reader_sdk.widget.DotProgressBar of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sollario.reader_sdk.R;

/** A row of dots, one per page, the current one highlighted; tapping a dot selects its page. */
public class DotProgressBar extends LinearLayout {
    /** Told which page a tapped dot stands for. */
    public interface OnDotClickListener {
        void onDotClicked(int page);
    }

    private int current;
    private OnDotClickListener listener;
    private int highlightColour;
    private boolean hasHighlightColour;

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnDotClickListener(OnDotClickListener listener) {
        this.listener = listener;
    }

    /** Shows count dots. */
    public void setPageCount(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            int size = getResources().getDimensionPixelSize(R.dimen.double_offset);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setTag(R.id.tag_metaPosition, i);
            dot.setOnClickListener(this::handleDotClick);
            addView(dot, params);
        }
        setCurrentPage(current);
    }

    /** Shows count dots with the (zero-based) current page highlighted; taps go to the listener. */
    public void setup(int currentPage, int count, OnDotClickListener listener) {
        this.listener = listener;
        current = currentPage;
        setPageCount(count);
    }

    /** The colour of the highlighted dot. */
    public void setDotHighlightColour(int colour) {
        highlightColour = colour;
        hasHighlightColour = true;
        setCurrentPage(current);
    }

    /** Highlights the dot of the (zero-based) page. */
    public void setCurrentPage(int page) {
        current = page;
        for (int i = 0; i < getChildCount(); i++) {
            if (i == page && hasHighlightColour) getChildAt(i).setBackgroundColor(highlightColour);
            else getChildAt(i).setBackgroundResource(i == page ? R.color.ps_error : R.color.ps_placeholder);
        }
    }

    public int getCurrentPage() { return current; }

    /** A tapped dot selects its page. */
    public void handleDotClick(View dot) {
        Object position = dot != null ? dot.getTag(R.id.tag_metaPosition) : null;
        if (!(position instanceof Integer)) return;
        setCurrentPage((Integer) position);
        if (listener != null) listener.onDotClicked((Integer) position);
    }

    public void onDestroy() {
        listener = null;
        removeAllViews();
    }
}
