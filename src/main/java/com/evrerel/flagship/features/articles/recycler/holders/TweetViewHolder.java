/*
 * Binds a TwitterItem. The author line hides when the author is empty, the caption fills the text
 * view, and a listener on the whole row opens the item's URL through the helper's click provider.
 * unbind removes that listener.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.models.TwitterItem;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;

/** Shows an embedded post as its author and text; a tap opens the post. */
public class TweetViewHolder extends ArticleContentViewHolder {
    public final TextView authorView;
    public final TextView textView;

    public TweetViewHolder(View itemView) {
        super(itemView);
        authorView = itemView.findViewById(R.id.tweet_author);
        textView = itemView.findViewById(R.id.tweet_text);
    }

    @Override
    public void bind(Object item, int position, RecyclerAdapterHelper helper) {
        super.bind(item, position, helper);
        final TwitterItem tweet = (TwitterItem) item;
        authorView.setText(tweet.author);
        // TextUtils.isEmpty treats null and an empty string the same, so either one hides the
        // author line.
        authorView.setVisibility(TextUtils.isEmpty(tweet.author) ? View.GONE : View.VISIBLE);
        // Unlike the author line, the text view stays visible even when the caption is missing.
        textView.setText(tweet.caption);
        itemView.setOnClickListener(v -> {
            // The provider is read when the tap happens. Without a provider, a handler or a URL,
            // the tap does nothing.
            ArticleItemsClick click = helper.clickProvider == null ? null : helper.clickProvider.getArticleItemsClick();
            if (click != null && tweet.url != null) {
                click.openUrlIntent(tweet.url);
            }
        });
    }

    @Override
    public void unbind() {
        itemView.setOnClickListener(null);
    }
}
