/*
 * Binds a MediaItem into a row that keeps the image's shape. The helper sizes the slot from the
 * item's aspect ratio and size policy, and Utils.adjustMediaLayout then adjusts the image and slot
 * for this position. The image loads through the helper's loader. The caption and photographer
 * credit are merged into one styled text.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.MediaOnClickListener;
import com.evrerel.flagship.features.articles.Utils;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.view.ProportionalLayout;
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView;

/**
 * Shows an image of the article in its proportions, with its credit and caption below; a tap
 * opens it in the image or gallery viewer.
 */
public class FullWidthMediaViewHolder extends ArticleContentViewHolder {
    public final ProportionalLayout mediaSlot;
    public final NetworkAnimatedImageView mediaImage;
    public final TextView captionView;

    public FullWidthMediaViewHolder(View itemView) {
        super(itemView);
        mediaSlot = itemView.findViewById(R.id.article_media_slot);
        mediaImage = itemView.findViewById(R.id.article_media_image);
        captionView = itemView.findViewById(R.id.article_media_caption);
    }

    @Override
    public void bind(Object item, int position, RecyclerAdapterHelper helper) {
        super.bind(item, position, helper);
        MediaItem media = (MediaItem) item;
        helper.applyMediaAspectRatio(media.aspectRatio, media.sizePolicy, mediaSlot);
        Utils.adjustMediaLayout(itemView.getContext(), position, mediaImage, mediaSlot);
        mediaImage.loadImage(helper.imageLoader, media.url);
        // A new listener is made on each bind and carries this row's item. unbind removes it, so a
        // recycled row cannot open the media it showed before.
        mediaImage.setOnClickListener(new MediaOnClickListener(media, helper.clickProvider));
        SpannableStringBuilder caption = helper.buildLabeledText(media.caption, media.photographercredit);
        captionView.setText(caption);
        // A null result from buildLabeledText hides the caption view, so it takes no room in the
        // row.
        captionView.setVisibility(caption == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void unbind() {
        // Only the click listener is dropped here. The image and caption stay until the next bind
        // replaces them.
        mediaImage.setOnClickListener(null);
    }
}
