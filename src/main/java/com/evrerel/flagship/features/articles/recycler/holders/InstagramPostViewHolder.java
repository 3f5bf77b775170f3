/*
 * Binds an InstagramPlayableItem. The image loads through the helper's loader, and the caption
 * view hides when the caption is null. A click listener on the whole row opens a link through the
 * helper's click provider.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;
import android.widget.TextView;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.models.InstagramPlayableItem;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView;

/** Shows an embedded Instagram post as its image and caption; a tap opens the post. */
public class InstagramPostViewHolder extends ArticleContentViewHolder {
    public final NetworkAnimatedImageView imageView;
    public final TextView captionView;

    public InstagramPostViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.instagram_image);
        captionView = itemView.findViewById(R.id.instagram_caption);
    }

    @Override
    public void bind(Object item, int position, RecyclerAdapterHelper helper) {
        super.bind(item, position, helper);
        final InstagramPlayableItem post = (InstagramPlayableItem) item;
        imageView.loadImage(helper.imageLoader, post.url);
        captionView.setText(post.caption);
        captionView.setVisibility(post.caption == null ? View.GONE : View.VISIBLE);
        itemView.setOnClickListener(v -> {
            // The provider and its click handler are read when the tap happens, not when the row
            // binds. If either is missing, the tap does nothing.
            ArticleItemsClick click = helper.clickProvider == null ? null : helper.clickProvider.getArticleItemsClick();
            // The post's link comes first; without it the image URL opens instead. With neither,
            // the tap does nothing.
            String link = post.link != null ? post.link : post.url;
            if (click != null && link != null) {
                click.openUrlIntent(link);
            }
        });
    }

    @Override
    public void unbind() {
        itemView.setOnClickListener(null);
    }
}
