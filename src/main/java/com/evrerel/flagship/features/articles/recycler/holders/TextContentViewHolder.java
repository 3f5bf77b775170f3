/*
 * Binds an article text block to one text view, choosing a heading or body style from the first
 * heading opening tag the text contains. The tag is stripped, triple newlines are collapsed, and
 * the adapter's link styling is applied. Appearance and global font spans then cover the whole
 * text. The last bound content is kept in a field and reused when a null block is bound.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.ITextView;
import com.evrerel.view.selection.SelectableTextView;

public class TextContentViewHolder extends ArticleContentViewHolder {

    public final ITextView textView;

    /**
     * Holds the text from the most recent non-null bind; it is what gets rendered when bind
     * receives null.
     */
    public Object content;

    public TextContentViewHolder(View itemView) {
        super(itemView);

        // When the layout has no ITextView under this id, a new SelectableTextView is created but
        // never added to the layout, so binding still runs but nothing appears on screen.
        if (itemView.findViewById(R.id.article_text) instanceof ITextView) {
            textView = (ITextView) itemView.findViewById(R.id.article_text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView = new SelectableTextView(itemView.getContext());
        }
    }

    @Override
    public final void bind(Object textBlockInfo, int position, RecyclerAdapterHelper articleAdapter) {
        this.textBlockInfo = textBlockInfo;
        // Stays 0 when the block is null, so reused content is styled with style id 0 rather than
        // its earlier heading or body style.
        int style = 0;

        // A null block keeps the previously bound content
        if (this.textBlockInfo != null) {
            content = this.textBlockInfo;
            // Tags are checked from h1 to h6 and only the first found is removed; text holding
            // both "<h1>" and "<h2>" gets header1Style and keeps "<h2>". Only the opening tag is
            // matched, so "<h2>Title" becomes "Title" styled with header2Style.
            if (content.toString().contains("<h1>")) {
                content = content.toString().replace("<h1>", "");
                    style = articleAdapter.header1Style;
            } else if (content.toString().contains("<h2>")) {
                content = content.toString().replace("<h2>", "");
                    style = articleAdapter.header2Style;
            } else if (content.toString().contains("<h3>")) {
                content = content.toString().replace("<h3>", "");
                    style = articleAdapter.header3Style;
            } else if (content.toString().contains("<h4>")) {
                content = content.toString().replace("<h4>", "");
                    style = articleAdapter.header4Style;
            } else if (content.toString().contains("<h5>")) {
                content = content.toString().replace("<h5>", "");
                    style = articleAdapter.header5Style;
            } else if (content.toString().contains("<h6>")) {
                content = content.toString().replace("<h6>", "");
                    style = articleAdapter.header6Style;
            } else {
                style = articleAdapter.textStyle;
            }

            // String.replace works left to right without overlap, so five newlines become one
            // newline followed by the remaining two, leaving three.
            if (content.toString().contains("\n\n\n")) {
                content = content.toString().replace("\n\n\n", "\n");
            }
        }

        // The cast needs content to be a CharSequence; after any replacement it is a String,
        // otherwise it is the object that was passed in.
        SpannableStringBuilder ssb = articleAdapter.withLinkStyles((CharSequence) content);
        ssb.setSpan(new WpTextAppearanceSpan(itemView.getContext(), style), 0 , ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new GlobalFontAdjustmentSpan(), 0, ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setLineSpacing(articleAdapter.textSizePx, articleAdapter.textScale);
        textView.setText(ssb);
        // The key is built from the position and the final styled text, after tag removal and
        // newline collapsing.
        textView.setKey(RecyclerAdapterHelper.positionTag(position, ssb.toString()));
    }
}
