/*
 * A vertical layout built in code with three children: the label, the headline and a container of
 * entry rows. bind fills them from a feature whose first item is a live blog, rebuilding the entry
 * rows on every call. Each row's tap reports its entry's id to whatever listener is set when the
 * tap happens.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.LiveBlogFeatureItem;

import java.util.List;

/**
 * A live blog promo: the feature's label, the blog's headline and one row per latest entry. A tap
 * on an entry reports the entry's id to the click listener.
 */
public class CellLiveBlogView extends LinearLayout {

    /** Told which blog entry (its id) was tapped. */
    public interface LiveBlogItemClickListener {
        void onBlogItemClicked(String entryId);
    }

    private final TextView labelView;
    private final TextView headlineView;
    private final LinearLayout entriesView;
    private LiveBlogItemClickListener listener;

    public CellLiveBlogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        labelView = new TextView(context);
        // Only the label gets an id; the other children are reached only through these fields.
        labelView.setId(R.id.label);
        headlineView = new TextView(context);
        entriesView = new LinearLayout(context);
        entriesView.setOrientation(VERTICAL);
        addView(labelView);
        addView(headlineView);
        addView(entriesView);
    }

    public void setBlogItemClickListener(LiveBlogItemClickListener listener) {
        this.listener = listener;
    }

    public void bind(Feature feature, boolean nightMode, String sectionUrl) {
        int textColor = nightMode ? Color.WHITE : Color.BLACK;
        labelView.setText(feature.getLabel() != null ? feature.getLabel().getText() : null);
        // TextView.setText(null) shows empty text, so getText is never null here. A missing label,
        // or one with empty text, hides the view.
        labelView.setVisibility(labelView.getText().length() > 0 ? VISIBLE : GONE);
        // Old rows are removed first, so a rebound view never keeps entries from an earlier blog,
        // even when the new feature has no blog.
        entriesView.removeAllViews();
        List<BaseFeatureItem> items = feature.getItems();
        // Only the first item is read, and only when it is a LiveBlogFeatureItem; an empty list or
        // another type leaves blog null.
        LiveBlogFeatureItem blog = !items.isEmpty() && items.get(0) instanceof LiveBlogFeatureItem
                ? (LiveBlogFeatureItem) items.get(0) : null;
        headlineView.setText(blog != null && blog.getHeadline() != null ? blog.getHeadline().getText() : null);
        headlineView.setTextColor(textColor);
        // With no blog or no entries, the headline is already set (empty when there is no blog)
        // and the entry container stays empty.
        if (blog == null || blog.getEntries() == null) {
            return;
        }
        for (final LiveBlogFeatureItem.Entry entry : blog.getEntries()) {
            TextView row = new TextView(getContext());
            row.setText(entry.getHeadline());
            row.setTextColor(textColor);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at tap time, so a listener set after bind still
                    // gets the taps. With none set, a tap does nothing.
                    if (listener != null) {
                        listener.onBlogItemClicked(entry.getId());
                    }
                }
            });
            entriesView.addView(row);
        }
    }
}
