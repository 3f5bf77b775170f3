/*
 * Binds a live video cell much like the bar variant. After PopupHolder.bind wires the close
 * button, it resets the text. For a LiveVideoItemPageBuilder it then shows the label-prefixed
 * headline in white bold type, loads the promo thumbnail and sets a tap that opens a URL. The
 * difference from the bar variant is the tap target, which prefers the media URL and falls back to
 * the link URL.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.Headline;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Link;
import com.evrerel.flagship.features.sections.model.LiveVideoItemPageBuilder;
import com.evrerel.flagship.features.sections.model.Media;
import com.evrerel.text.TypefaceCache;
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView;

import java.util.List;

public class LiveVideoViewHolder extends PopupHolder {
    public static final int DEFAULT_VALUE3 = 0x0;

    public final TextView textView;
    public final NetworkAnimatedImageView thumbnailView;
    /**
     * Bold typeface loaded on first bind and reused by later binds of this holder.
     */
    public Typeface typeface = null;

    public LiveVideoViewHolder(final View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.live_video_text);
        thumbnailView = (NetworkAnimatedImageView) itemView
          .findViewById(R.id.image_live_video_thumbnail);

    }

    @Override public void bind(final Item model, final int position) {
        super.bind(model, position);
        // The popup colour applies only to models that are not live video items; the video branch
        // sets white text below.
        final boolean nightMode = environment.isNightModeEnabled();
        final int popupTextColor = itemView.getContext()
          .getColor(nightMode ? R.color.popup_text_night : R.color.popup_text);
        textView.setTextColor(popupTextColor);
        textView.setText("");
        if (model instanceof LiveVideoItemPageBuilder) {
            final LiveVideoItemPageBuilder feedItem = ((LiveVideoItemPageBuilder) model);
            final List<BaseFeatureItem> items = feedItem.getItems();
            String label = null;
            Headline headline = null;
            // Both label and headline come only from a feature whose first item is a FeatureItem.
            // With label LIVE and headline Debate the text is LIVE Debate; a null headline leaves
            // it empty, and an empty label drops the prefix.
            if (!items.isEmpty() && items.get(0) instanceof FeatureItem) {
                final FeatureItem item = (FeatureItem) items.get(0);
                headline = item.getHeadline();
                label = (feedItem.getLabel() == null) ? null : feedItem.getLabel().getText();
            }
            String headlineToShow = "";
            if (headline != null) {
                String prefix = "";
                if (!TextUtils.isEmpty(label)) {
                    prefix = label + " ";
                }
                headlineToShow = prefix + headline.getText();
            }
            textView.setText(headlineToShow);

            if (typeface == null) {
                typeface = TypefaceCache.getTypeface(itemView.getContext(), "OpenSans-Bold.ttf");
            }
            textView.setTypeface(typeface);
            textView.setTextColor(itemView.getContext().getColor(android.R.color.white));
            // thumbnailView may be absent from the layout; an empty promo URL passes null to the
            // loader.
            if (thumbnailView != null) {
                String thumbnailUrl = null;
                final List<BaseFeatureItem> items1 = feedItem.getItems();
                if (items1.size() > 0 && items1.get(0) instanceof FeatureItem) {
                    final FeatureItem item = (FeatureItem) items1.get(0);
                    Media media = item.getMedia();
                    if (media != null && !TextUtils.isEmpty(media.getPromoImageURL())) {
                        thumbnailUrl = media.getPromoImageURL();
                    }
                }
                thumbnailView.loadImage(environment.getAnimatedImageLoader(), thumbnailUrl);
            }
            String url = null;
            final List<BaseFeatureItem> items2 = feedItem.getItems();
            // The media URL wins over the link URL: a media URL of clip and a link of page gives
            // clip. An empty media URL falls back to the link, and a missing link leaves url null.
            if (items2.size() > 0 && items2.get(0) instanceof FeatureItem) {
                final FeatureItem single = (FeatureItem) items2.get(0);
                final Media media = single.getMedia();
                if (media != null && !TextUtils.isEmpty(media.getUrl())) {
                    url = media.getUrl();
                } else {
                    final Link link = single.getLink();
                    url = (link == null) ? null : link.getUrl();
                }
            }
            // With no URL at all the earlier click listener, if any, is cleared.
            if (url != null) {
                final String finalUrl = url;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        environment.onSectionClicked(finalUrl);
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }
}
