/*
 * Binds a MediaItem as a video row. The helper shapes the slot from the item's aspect ratio and
 * size policy, the poster image loads, and one MediaOnClickListener serves both the slot and the
 * play button. When the player reports READY, onPlayerEvent hides the poster and play button. The
 * next bind shows them again, and resetViews clears the previous video's image and caption text.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.MediaOnClickListener;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.view.ProportionalLayout;
import com.quadator.connatixplayersdk.external.EventType;
import com.quadator.connatixplayersdk.external.PlayerEvent;
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView;

/** Shows a video as its poster image with a play mark and its caption; a tap plays it. */
public class PlayableMediaViewHolder extends ArticleContentViewHolder {
    public final ProportionalLayout mediaSlot;
    public final NetworkAnimatedImageView mediaImage;
    public final View playButton;
    public final TextView captionView;
    /**
     * Holds the caption built at the last bind. It is null when buildLabeledText returned none,
     * and again after resetViews.
     */
    public SpannableStringBuilder styledText;

    public PlayableMediaViewHolder(View itemView) {
        super(itemView);
        mediaSlot = itemView.findViewById(R.id.article_media_slot);
        mediaImage = itemView.findViewById(R.id.article_media_image);
        playButton = itemView.findViewById(R.id.article_media_play);
        captionView = itemView.findViewById(R.id.article_media_caption);
    }

    @Override
    public void bind(Object item, int position, RecyclerAdapterHelper helper) {
        super.bind(item, position, helper);
        MediaItem media = (MediaItem) item;
        helper.applyMediaAspectRatio(media.aspectRatio, media.sizePolicy, mediaSlot);
        // Made visible on every bind because onPlayerEvent may have hidden the poster while this
        // recycled row held an earlier video.
        mediaImage.setVisibility(View.VISIBLE);
        mediaImage.loadImage(helper.imageLoader, media.url);
        View.OnClickListener play = new MediaOnClickListener(media, helper.clickProvider);
        mediaSlot.setOnClickListener(play);
        // The layout may have no play button, so every use of it is checked for null.
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(play);
        }
        styledText = helper.buildLabeledText(media.caption, media.photographercredit);
        captionView.setText(styledText);
        captionView.setVisibility(styledText == null ? View.GONE : View.VISIBLE);
    }

    /** Clears what a previous video left in the row. */
    public void resetViews(RecyclerAdapterHelper helper) {
        // Gives the loader a null URL in place of the old one. Click listeners and visibility are
        // left alone until the next bind.
        mediaImage.loadImage(helper.imageLoader, null);
        captionView.setText(null);
        styledText = null;
    }

    /** The video player in this row is ready: it takes the poster's place. */
    public void onPlayerEvent(PlayerEvent event) {
        // Any event other than READY leaves the row unchanged.
        if (event.getType() == EventType.READY) {
            mediaImage.setVisibility(View.GONE);
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void unbind() {
        mediaSlot.setOnClickListener(null);
        if (playButton != null) {
            playButton.setOnClickListener(null);
        }
    }
}
