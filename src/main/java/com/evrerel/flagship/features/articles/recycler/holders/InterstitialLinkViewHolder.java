/*
 * Binds an InterstitialLinkModel and passes its text to show with the helper's inline header
 * style, after the base bind.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.TextUtils;
import android.view.View;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.models.InterstitialLinkModel;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;

/** Shows a link to another story between paragraphs, in the inline header style. */
public class InterstitialLinkViewHolder extends TextRowViewHolder {
    public InterstitialLinkViewHolder(View itemView) {
        super(itemView, R.id.article_interstitial_link);
    }

    @Override
    public void bind(Object item, int position, RecyclerAdapterHelper helper) {
        super.bind(item, position, helper);
        InterstitialLinkModel link = (InterstitialLinkModel) item;
        String text = link.text;
        // a plain text with its own URL becomes one link
        if (!TextUtils.isEmpty(link.url) && text != null && !text.contains("<a")) {
            // Both the URL and the text are HTML-escaped, so an ampersand, quote or angle bracket
            // in either is shown as a character rather than read as markup. Text that already has
            // an anchor, or a link with an empty URL, passes through unchanged.
            text = "<a href=\"" + TextUtils.htmlEncode(link.url) + "\">" + TextUtils.htmlEncode(text) + "</a>";
        }
        show(text, helper.inlineHeaderStyle, position, helper);
    }
}
