/*
 * On each bind, fills the section label from the helper's current article's source section. The
 * label hides when there is no article or no section.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;
import android.widget.TextView;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;

/** The closing row of an article: the tag line with the article's section. */
public class TaglineViewHolder extends ArticleContentViewHolder {
    public TaglineViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Object item, int position, RecyclerAdapterHelper helper) {
        super.bind(item, position, helper);
        // The label is looked up on every bind rather than kept in a field. If the layout has no
        // such label, the section step is skipped.
        TextView section = itemView.findViewById(R.id.article_tagline_section);
        if (section != null) {
            String name = helper.article == null ? null : helper.article.sourceSection;
            section.setText(name);
            section.setVisibility(name == null ? View.GONE : View.VISIBLE);
        }
    }
}
