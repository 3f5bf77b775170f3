/*
 * Binds a PullQuoteItem to two text views: the quote text, which is always shown, and an optional
 * caption. Each gets one appearance span over its whole length, using the adapter's pull-quote or
 * caption style. Each also gets a selection key built from the position and its own text. A
 * caption that is null, empty or only whitespace hides the caption view.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.models.PullQuoteItem;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;

public class PullQuoteViewHolder extends ArticleContentViewHolder {

    public final SelectableTextView quoteView;
    public final SelectableTextView captionView;

    public PullQuoteViewHolder(View itemView) {
        super(itemView);

        quoteView = (SelectableTextView) itemView.findViewById(R.id.pull_quote_text);
        captionView = (SelectableTextView) itemView.findViewById(R.id.pull_quote_caption_text);
    }

    @Override
    public final void bind(Object textBlockInfo, int position, RecyclerAdapterHelper articleAdapter) {
        this.textBlockInfo = textBlockInfo;
        final PullQuoteItem item = (PullQuoteItem) this.textBlockInfo;
        final Context context = itemView.getContext();

        // Both style ids are read from the adapter at each bind, so a style change there takes
        // effect the next time the holder is bound.
        final int QUOTE_STYLE = articleAdapter.pullQuoteStyle;
        final int QUOTE_CAPTION_STYLE = articleAdapter.pullQuoteCaptionStyle;

        Spannable quoteSpannable = SpannableString.valueOf(item.text);
        quoteSpannable.setSpan(new WpTextAppearanceSpan(context, QUOTE_STYLE), 0,
                quoteSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        quoteView.setText(quoteSpannable);
        // The key uses the plain text of the spannable, so it depends only on the quote's
        // characters, not on its styling.
        quoteView.setKey(RecyclerAdapterHelper.positionTag(position, quoteSpannable.toString()));

        String caption = item.caption;
        // Trimming first means a caption of only spaces, such as "   ", counts as empty and is
        // hidden rather than shown blank.
        if (caption == null || caption.trim().length() <= 0) {
            captionView.setVisibility(View.GONE);
        } else {
            Spannable captionSpannable = SpannableString.valueOf(caption);
            captionSpannable.setSpan(new WpTextAppearanceSpan(context, QUOTE_CAPTION_STYLE), 0,
                    captionSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            captionView.setText(captionSpannable);
            captionView.setKey(RecyclerAdapterHelper.positionTag(position, captionSpannable.toString()));

            // Visibility is set explicitly on both branches because a recycled holder may have
            // hidden the caption for an earlier item.
            captionView.setVisibility(View.VISIBLE);
        }
    }
}
