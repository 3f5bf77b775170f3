/*
 * Binds a KickerModel. Its content goes to show with the helper's kicker style, in the view whose
 * id the constructor passes to TextRowViewHolder. The base bind runs first.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.models.KickerModel;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;

/** Shows the kicker above the headline in the kicker style. */
public class KickerViewHolder extends TextRowViewHolder {
    public KickerViewHolder(View itemView) {
        super(itemView, R.id.article_heading_kicker);
    }

    @Override
    public void bind(Object item, int position, RecyclerAdapterHelper helper) {
        super.bind(item, position, helper);
        show(((KickerModel) item).content, helper.kickerStyle, position, helper);
    }
}
