/*
 * Binds a TitleModel. The constructor passes the headline view's id to TextRowViewHolder, and show
 * renders the title with the helper's headline style at this row's position, after the base bind.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.models.TitleModel;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;

/** Shows the article's headline in the headline style. */
public class HeaderViewHolder extends TextRowViewHolder {
    public HeaderViewHolder(View itemView) {
        super(itemView, R.id.article_heading_title);
    }

    @Override
    public void bind(Object item, int position, RecyclerAdapterHelper helper) {
        super.bind(item, position, helper);
        show(((TitleModel) item).title, helper.headlineStyle, position, helper);
    }
}
