/*
 * Renders a sponsor headline, optionally as a link, into a single text view. The headline is read
 * only when the bound object is a SponsorModel; any other object, or an empty headline, hides the
 * view. When the model has a non-empty url, the headline is wrapped in an HTML anchor. The text is
 * then parsed as HTML, given the sponsor appearance and a global font adjustment, and passed
 * through the adapter's link styling.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.models.SponsorModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;

import util.StringUtils;

public class SponsoredContentViewHolder extends ArticleContentViewHolder {

    public final SelectableTextView headlineView;

    public SponsoredContentViewHolder(View itemView) {
        super(itemView);

        headlineView = (SelectableTextView) itemView.findViewById(R.id.article_sponsor_headline);
    }

    @Override
    public final void bind(Object textBlockInfo, int position, RecyclerAdapterHelper articleAdapter) {
        this.textBlockInfo = textBlockInfo;

        final String text;
        if (this.textBlockInfo instanceof SponsorModel) {
            text = ((SponsorModel) textBlockInfo).headline;
        } else {
            text = null;
        }

        // TextUtils.isEmpty treats both null and a zero-length string as empty, so a non-sponsor
        // object and a blank headline take the same hidden path.
        boolean hasText = !TextUtils.isEmpty(text);

        if (!hasText) {
            headlineView.setVisibility(View.GONE);
        } else {
            // The instanceof check is repeated so the url is only read from a SponsorModel.
            boolean hasLink = (this.textBlockInfo instanceof SponsorModel
                    && !TextUtils.isEmpty(((SponsorModel) this.textBlockInfo).url));

            final String content;
            if (hasLink) {
                content = StringUtils.buildAnchor("<a href='", ((SponsorModel) this.textBlockInfo).url, "'>", text, "</a>");
            } else {
                content = text;
            }
            // The text is parsed as HTML on both branches, so markup inside a plain headline is
            // interpreted too; with an anchor, the parser turns it into a link span over the
            // headline text.
            CharSequence htmlText = Html.fromHtml(content, 0);
            Spannable spannableText = new SpannableString(htmlText);
            spannableText.setSpan(new WpTextAppearanceSpan(itemView.getContext(),
                            articleAdapter.sponsorStyle), 0, spannableText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableText.setSpan(new GlobalFontAdjustmentSpan(), 0, spannableText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Passes the adapter's headline size and scale so the sponsor line spaces like a
            // headline rather than like body text.
            headlineView.setLineSpacing(articleAdapter.headlineSizePx, articleAdapter.headlineScale);
            if (hasLink) {
                SpannableStringBuilder ssb = articleAdapter.withLinkStyles(spannableText);
                headlineView.setText(ssb);
                headlineView.setKey(RecyclerAdapterHelper.positionTag(position, ssb.toString()));
                // A link movement method makes taps on the anchor span follow the link instead of
                // being ignored by the view.
                headlineView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                headlineView.setText(spannableText);
                headlineView.setKey(RecyclerAdapterHelper.positionTag(position, spannableText.toString()));
            }
            headlineView.setVisibility(View.VISIBLE);
        }
    }
}
