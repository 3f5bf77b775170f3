/*
 * A FlowableTextView for a cell headline that reads highlight, normal and thin text style
 * resources, an indicator drawable, and the indicator's size and inset from XML attributes, each
 * falling back to an app default. The indicator is wrapped in a FirstTextLineDrawable tied to this
 * view, and the headline field is exposed through getHeadline.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.StyleRes;

import com.evrerel.flagship.features.sections.model.Headline;
import com.evrerel.view.FirstTextLineDrawable;
import com.evrerel.view.FlowableTextView;
import com.washingtonpost.android.sections.R;

public class CellHeadlineView extends FlowableTextView {
    @StyleRes
    public final int highlightStyleRes;
    @StyleRes
    public final int normalStyleRes;
    @StyleRes
    public final int thinStyleRes;
    public final int indicatorSize;
    public final int indicatorInset;

    public Headline headline;
    public final FirstTextLineDrawable firstLineDrawable;
    public final Context context;

    public CellHeadlineView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;

        // attribute indexes within R.styleable.CellHeadlineView
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CellHeadlineView, 0, 0);
        try {
            // Each getResourceId falls back to the app's matching homepagestory headline style
            // when the attribute is unset.
            highlightStyleRes = ta.getResourceId(3, com.spreedinc.providers.talrotia.ladailynews.R.style.homepagestory_headline_style_highlight);
            normalStyleRes = ta.getResourceId(4, com.spreedinc.providers.talrotia.ladailynews.R.style.homepagestory_headline_style_normal);
            thinStyleRes = ta.getResourceId(5, com.spreedinc.providers.talrotia.ladailynews.R.style.homepagestory_headline_style_thin);
            Drawable indicator = ta.getDrawable(2);
            // Size and inset are 0 px when their attributes are absent.
            indicatorSize = ta.getDimensionPixelSize(0, 0);
            indicatorInset = ta.getDimensionPixelSize(1, 0);
            // With no indicator attribute, circle_solid is used; if that also resolves to null,
            // firstLineDrawable stays null and any reader must handle that.
            if (indicator == null) {
                indicator = getContext().getDrawable(com.spreedinc.providers.talrotia.ladailynews.R.drawable.circle_solid);
            }
            if (indicator != null) {
                firstLineDrawable = new FirstTextLineDrawable(indicator, this);
            } else {
                firstLineDrawable = null;
            }
        } finally {
            // Recycling in finally returns the TypedArray even if a lookup throws; ta must not be
            // used after this.
            ta.recycle();
        }
    }

    public Headline getHeadline() {
        return headline;
    }
}
