/*
 * Shows a block quote item's text in a selectable view, with the helper's blockquote appearance
 * applied across the whole quote.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.models.QuoteItem;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;

public class BlockQuoteViewHolder extends ArticleContentViewHolder {
    public final SelectableTextView quoteText;

    public BlockQuoteViewHolder(View itemView) {
        super(itemView);
        quoteText = (SelectableTextView) itemView.findViewById(R.id.block_quote_text);
    }

    @Override
    public final void bind(Object item, int position, RecyclerAdapterHelper adapterHelper) {
        this.item = item;
        QuoteItem quoteModel = (QuoteItem) item;
        Context context = itemView.getContext();
        // The style comes from the helper, so every quote bound with the same helper shares one
        // appearance.
        int style = adapterHelper.blockquoteStyle;
        SpannableString quoteSpannable = SpannableString.valueOf(quoteModel.text);
        quoteSpannable.setSpan(new WpTextAppearanceSpan(context, style), 0, quoteSpannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        quoteText.setText(quoteSpannable);
        // The selection key is built by positionTag from the adapter position and the quote text.
        quoteText.setKey(RecyclerAdapterHelper.positionTag(position, quoteSpannable.toString()));
    }
}
