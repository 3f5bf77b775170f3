/*
 * Binds the author bio. The adapter helper appends the bio into an empty builder, and the result
 * gets the byline appearance over its full length. It is shown in a selectable text view with
 * tappable links, or the view is hidden when the bio is empty.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.models.AuthorInfoModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;

public class AuthorInfoViewHolder extends ArticleContentViewHolder {
    public final SelectableTextView bioText;

    public AuthorInfoViewHolder(View itemView) {
        super(itemView);
        bioText = (SelectableTextView) itemView.findViewById(R.id.article_author_bio_text);
    }

    @Override
    public final void bind(Object item, int position, RecyclerAdapterHelper adapterHelper) {
        this.item = item;
        Context context = itemView.getContext();
        AuthorInfoModel authorInfoModel = (AuthorInfoModel) item;
        // Starts empty so that whatever the helper appends is the whole bio, and length zero means
        // there is no bio.
        SpannableStringBuilder textSpannable = SpannableStringBuilder.valueOf("");
        adapterHelper.appendAuthorBio(textSpannable);
        // The span is set after the helper appends the bio, so it covers the whole bio text.
        if (textSpannable.length() > 0) {
            textSpannable.setSpan(new WpTextAppearanceSpan(context, adapterHelper.bylineStyle), 0, textSpannable.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (bioText != null) {
            // LinkMovementMethod lets any link spans in the bio respond to taps.
            bioText.setMovementMethod(LinkMovementMethod.getInstance());
            bioText.setText(textSpannable);
            bioText.setVisibility((textSpannable.length() > 0) ? View.VISIBLE : View.GONE);
            // The selection key is built by positionTag from the adapter position and the bio
            // text.
            bioText.setKey(RecyclerAdapterHelper.positionTag(position, textSpannable.toString()));
        }
    }
}
