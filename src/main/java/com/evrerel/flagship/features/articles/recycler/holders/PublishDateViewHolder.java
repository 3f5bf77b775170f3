/*
 * Shows an article's publish line in one styled text view, built from a DateModel. The date is
 * formatted with the shared pattern, its zone abbreviation shortened, and upper-cased when the
 * adapter's dateline style is all caps. A label chosen from the model's subtype goes in front.
 * Only the date part gets the dateline appearance span. When there is no date, or formatting
 * fails, the view is hidden.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.models.DateModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PublishDateViewHolder extends ArticleContentViewHolder {

    public static final String LOG_TAG = "PublishDateViewHolder";

    /**
     * Gives the full month name, a two-digit day, a four-digit year, the literal word "at", then
     * 12-hour time with an AM/PM marker and the zone abbreviation, in the device locale.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "MMMM dd, yyyy 'at' h:mm a z", Locale.getDefault());

    public final SelectableTextView dateView;

    public PublishDateViewHolder(View itemView) {
        super(itemView);

        dateView = (SelectableTextView) itemView.findViewById(R.id.article_heading_dateline);
    }

    @Override
    public final void bind(Object textBlockInfo, int position, RecyclerAdapterHelper articleAdapter) {
        this.textBlockInfo = textBlockInfo;
        final Context context = itemView.getContext();

        final DateModel model = (DateModel) textBlockInfo;
        String date = "";
        // Both a missing date and a format failure end with date null, which is the single signal
        // below that hides the view.
        if (model.date != null) {
            try {
                date = String.valueOf(dateFormat.format(model.date));
                // Replaces every "EDT" in the formatted text with "ET"; other zone abbreviations
                // are left as formatted.
                date = date.replaceAll("EDT", "ET");
            } catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, "Date format error", e);
                date = null;
            }
        } else {
            date = null;
        }

        // Only the date is upper-cased; the label keeps its own case, so "Originally Published:"
        // stays mixed case.
        if (date != null && articleAdapter.isAllCaps(articleAdapter.datelineStyle)) {
            date = date.toUpperCase(Locale.getDefault());
        }

        String subtype = "PUBLISHED:";
        if (model.subtype != null) {
            try {
                // Matching is case-insensitive, so "UPDATED" or "Updated" both pick "UPDATED:";
                // any other value keeps "PUBLISHED:".
                switch (model.subtype.toLowerCase()) {
                    case "updated":
                        subtype = "UPDATED:";
                        break;
                    case "originally_published":
                        subtype = "Originally Published:";
                        break;
                }
            } catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, "Subtype date error", e);
            }
        }

        SpannableStringBuilder textBuilder = new SpannableStringBuilder();
        SelectableTextView tv = this.dateView;
        if (date == null) {
            tv.setVisibility(View.GONE);
        } else {
            textBuilder.append(subtype).append(" ");
            // Marks where the date begins so the span skips the label: for "PUBLISHED: " this is
            // 11, for "UPDATED: " 9.
            int dateStart = textBuilder.length();
            textBuilder.append(date);
            textBuilder.setSpan(new WpTextAppearanceSpan(context, articleAdapter.datelineStyle),
                    dateStart, textBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The label is plain text; the date text carries the dateline style.
            tv.setText(textBuilder);
            tv.setVisibility(View.VISIBLE);
            // Only the visible branch refreshes the selection key, which is derived from the
            // position and the date text.
            tv.setKey(RecyclerAdapterHelper.positionTag(position, date));
        }
    }
}
