/*
 * Hides the deck title on every bind; this holder neither stores nor reads the bound item.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.SpannableStringBuilder;
import android.view.View;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.view.selection.SelectableTextView;

public class DeckTitleViewHolder extends ArticleContentViewHolder {
    public final SelectableTextView deckView;

    public DeckTitleViewHolder(View itemView) {
        super(itemView);
        deckView = (SelectableTextView) itemView.findViewById(R.id.article_heading_deck);
    }

    @Override
    public final void bind(Object item, int position, RecyclerAdapterHelper adapterHelper) {
        new SpannableStringBuilder();
        // The deck view is hidden regardless of the item, so this holder never shows deck text.
        deckView.setVisibility(View.GONE);
    }
}
