/*
 * Renders a byline item as HTML in a selectable view. The text is upper-cased when the helper
 * marks the byline style as all caps, then parsed in legacy HTML mode. The parsed text gets the
 * byline appearance span and a global font adjustment span over its full length. A missing or
 * empty byline hides the view.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.models.BylineModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;

import java.util.Locale;

public class BylineViewHolder extends ArticleContentViewHolder {
    public final SelectableTextView bylineView;

    public BylineViewHolder(View itemView) {
        super(itemView);
        this.bylineView = (SelectableTextView) itemView.findViewById(R.id.article_heading_byline_dateline);
    }

    @Override
    public final void bind(Object item, int position, RecyclerAdapterHelper adapterHelper) {
        this.item = item;

        Context context = itemView.getContext();
        BylineModel bylineModel = (BylineModel) item;
        // Upper-casing happens before HTML parsing and uses the device's default locale.
        boolean allCaps = adapterHelper.isAllCaps(adapterHelper.bylineStyle);
        Spanned byline = null;
        String bylineText = bylineModel != null ? bylineModel.byline : null;
        if (!TextUtils.isEmpty(bylineText)) {
            byline = Html.fromHtml(allCaps ? bylineText.toUpperCase(Locale.getDefault()) : bylineText,
                    Html.FROM_HTML_MODE_LEGACY);
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // Checked on the parsed result, so HTML that yields no text is treated like a missing
        // byline.
        if (!TextUtils.isEmpty(byline)) {
            spannableStringBuilder.append(byline);
            spannableStringBuilder.setSpan(new WpTextAppearanceSpan(context, adapterHelper.bylineStyle),
                    0, spannableStringBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (spannableStringBuilder.length() > 0) {
            // The font adjustment span is added after the appearance span and covers the same full
            // range.
            spannableStringBuilder.setSpan(new GlobalFontAdjustmentSpan(), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            bylineView.setText(spannableStringBuilder);
            bylineView.setVisibility(View.VISIBLE);
            bylineView.setKey(RecyclerAdapterHelper.positionTag(position, spannableStringBuilder.toString()));
        } else {
            // The key is left unchanged when the view is hidden.
            bylineView.setVisibility(View.GONE);
        }
    }
}
