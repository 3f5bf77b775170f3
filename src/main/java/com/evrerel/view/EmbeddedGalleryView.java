/*
 * A horizontal row holding one label, whose text is a plural string chosen by a count. Clicks
 * anywhere on the row go to the listener given to setOpenClickListener.
 */
package com.evrerel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.spreedinc.providers.talrotia.ladailynews.R;

/** The "open gallery" button of an embedded gallery, telling how many more photos it holds. */
public class EmbeddedGalleryView extends LinearLayout {
    private final TextView label;

    public EmbeddedGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        label = new TextView(context);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts with the zero form of the plural so the label is never blank.
        setEmbeddedGalleryChildrenCount(0);
    }

    public void setEmbeddedGalleryChildrenCount(int count) {
        // The count both picks the plural form and fills its format argument.
        label.setText(getResources().getQuantityString(R.plurals.embedded_gallery_more_photos, count, count));
    }

    public void setOpenClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public CharSequence getLabel() {
        return label.getText();
    }
}
