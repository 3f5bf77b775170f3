/*
 * Builds a three-line story row in code: a bold headline, a byline line that stays hidden until
 * updateByline finds a byline, and a shared line for the time and the blurb. Time and blurb are
 * kept in fields, so setting either one rebuilds the whole line through refreshText. setNightMode
 * gives the headline the primary colour and the two other lines the secondary one. Callers set
 * byline and bylinePrefix directly and must then call updateByline, because assigning the fields
 * does not refresh the view.
 */
package com.evrerel.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.spreedinc.providers.talrotia.ladailynews.R;

/**
 * A story row of a list (saved articles, alerts): the headline, the byline, and one line holding
 * the time and the blurb. Its views are made in code.
 */
public class StreamModuleView extends LinearLayout {
    public String byline;
    /**
     * Goes before a non-empty byline; a null prefix counts as none.
     */
    public String bylinePrefix = "By ";

    protected final TextView headlineView;
    protected final TextView bylineView;
    protected final TextView timeAndBlurbView;
    protected CharSequence time;
    protected CharSequence blurb;
    protected boolean nightMode;

    public StreamModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.stream_module_padding);
        setPadding(padding, padding, padding, padding);
        headlineView = addText(18, Typeface.BOLD);
        bylineView = addText(12, Typeface.NORMAL);
        timeAndBlurbView = addText(14, Typeface.NORMAL);
        // Hidden from the start so that an empty byline takes no space until updateByline shows
        // it.
        bylineView.setVisibility(GONE);
        // Applies the day colours once, since new text views start with the platform's default
        // colours.
        setNightMode(false);
    }

    private TextView addText(int sizeSp, int style) {
        TextView view = new TextView(getContext());
        // Sizes are in sp, so the text follows the reader's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTypeface(Typeface.DEFAULT, style);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public TextView getTimeAndBlurbView() {
        return timeAndBlurbView;
    }

    public void setHeadline(CharSequence headline) {
        headlineView.setText(headline);
    }

    public void setBlurb(CharSequence blurb) {
        this.blurb = blurb;
        refreshText();
    }

    public void setTime(CharSequence time) {
        this.time = time;
        refreshText();
    }

    /** The kind of link the row opens (an alert's "WEB" or "TYPE_DEEP_LINK"): not shown as text. */
    public void setSectionType(String type) {
    }

    /** Shows byline after bylinePrefix; hides the line when there is no byline. */
    public void updateByline() {
        // With the default prefix, a byline of "Staff" shows as "By Staff"; an empty or null
        // byline clears the text.
        bylineView.setText(TextUtils.isEmpty(byline) ? null : (bylinePrefix == null ? "" : bylinePrefix) + byline);
        bylineView.setVisibility(TextUtils.isEmpty(byline) ? GONE : VISIBLE);
    }

    /** Writes the time, then the blurb, into their shared line. */
    public void refreshText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(time)) {
            text.append(time);
        }
        if (!TextUtils.isEmpty(blurb)) {
            if (text.length() > 0) {
                // The dash goes in only when a time comes before the blurb: "5m ago" and "Rain
                // ahead" give "5m ago — Rain ahead", while a blurb alone has no dash.
                text.append(" \u2014 ");
            }
            text.append(blurb);
        }
        timeAndBlurbView.setText(text);
        // An empty line is removed from the layout rather than left as a blank gap.
        timeAndBlurbView.setVisibility(text.length() > 0 ? VISIBLE : GONE);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        int primary = getContext().getColor(nightMode ? R.color.white : R.color.black);
        // The byline and the time-and-blurb line share the secondary colour, so only the headline
        // stands out.
        int secondary = getContext().getColor(nightMode ? R.color.stream_module_secondary_night : R.color.stream_module_secondary);
        headlineView.setTextColor(primary);
        bylineView.setTextColor(secondary);
        timeAndBlurbView.setTextColor(secondary);
    }
}
