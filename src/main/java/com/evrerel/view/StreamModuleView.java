package com.evrerel.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.spreedinc.providers.talrotia.ladailynews.R;

/**
 * A story's text block in a list: its type label, headline, a line with the time and the blurb,
 * and its byline ({@link #bylinePrefix} then {@link #byline}). Empty parts are hidden. The text
 * is drawn in the day or night colour.
 */
public class StreamModuleView extends LinearLayout {

    public String byline;
    public String bylinePrefix = "By ";

    protected final LinearLayout textColumn;
    private final TextView sectionTypeView;
    private final TextView headlineView;
    private final TextView timeAndBlurbView;
    private final TextView bylineView;
    private String time;
    private String blurb;

    public StreamModuleView(Context context) {
        this(context, null);
    }

    public StreamModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        textColumn = new LinearLayout(context);
        textColumn.setOrientation(VERTICAL);
        addView(textColumn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        sectionTypeView = addText(12, false);
        headlineView = addText(17, true);
        timeAndBlurbView = addText(14, false);
        bylineView = addText(13, false);
        setNightMode(false);
    }

    private TextView addText(int sizeSp, boolean bold) {
        TextView view = new TextView(getContext());
        view.setTextSize(sizeSp);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        view.setVisibility(GONE);
        textColumn.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private static void show(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public TextView getTimeAndBlurbView() {
        return timeAndBlurbView;
    }

    public void setHeadline(CharSequence headline) {
        show(headlineView, headline);
    }

    public void setTime(String time) {
        this.time = time;
        refreshText();
    }

    public void setBlurb(String blurb) {
        this.blurb = blurb;
        refreshText();
    }

    /** Shows the time and the blurb on one line, the time first. */
    public void refreshText() {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(time)) {
            text.append(time);
        }
        if (!TextUtils.isEmpty(blurb)) {
            if (text.length() > 0) {
                text.append(" \u00b7 ");
            }
            text.append(blurb);
        }
        show(timeAndBlurbView, text);
    }

    /** Shows {@link #bylinePrefix} and {@link #byline}, or nothing without a byline. */
    public void updateByline() {
        show(bylineView, TextUtils.isEmpty(byline) ? null : (bylinePrefix == null ? "" : bylinePrefix) + byline);
    }

    /**
     * Labels the story with its type when the type is a plain word (e.g. "Video", "WEB"); internal
     * codes such as "TYPE_DEEP_LINK" get no label.
     */
    public void setSectionType(String type) {
        show(sectionTypeView, type != null && type.matches("[A-Za-z ]+") ? type.toUpperCase() : null);
    }

    public void setNightMode(boolean nightMode) {
        int color = getContext().getColor(nightMode ? R.color.stream_module_text_night : R.color.stream_module_text);
        for (TextView view : new TextView[]{sectionTypeView, headlineView, timeAndBlurbView, bylineView}) {
            view.setTextColor(color);
        }
    }
}
