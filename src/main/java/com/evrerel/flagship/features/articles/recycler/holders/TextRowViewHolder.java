package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;

/**
 * A row of the article header that shows one text (HTML) in one style in its own view of the
 * header layout; the row hides when the text is empty.
 */
public abstract class TextRowViewHolder extends ArticleContentViewHolder {
    public final SelectableTextView textView;

    public TextRowViewHolder(View itemView, int textViewId) {
        super(itemView);
        textView = itemView.findViewById(textViewId);
    }

    /** Shows text in style (an upper-cased text for an all-caps style). */
    protected void show(String text, int style, int position, RecyclerAdapterHelper helper) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            return;
        }
        String shown = helper.isAllCaps(style) ? text.toUpperCase() : text;
        SpannableStringBuilder builder = helper.withLinkStyles(Html.fromHtml(shown, Html.FROM_HTML_MODE_LEGACY));
        builder.setSpan(new WpTextAppearanceSpan(itemView.getContext(), style), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new GlobalFontAdjustmentSpan(), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);
        textView.setKey(RecyclerAdapterHelper.positionTag(position, builder.toString()));
        textView.setVisibility(View.VISIBLE);
    }
}
