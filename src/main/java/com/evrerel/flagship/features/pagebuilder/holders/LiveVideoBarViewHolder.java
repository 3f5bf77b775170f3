/*
 * Binds a deprecated live video bar cell: a text line built from the feature's label and headline,
 * a thumbnail from its promo image, and a tap that opens the first item's link. PopupHolder.bind
 * runs first to wire the close button, then the text is reset so a recycled holder never shows old
 * text. All content is taken from the first child item, and only when the model is a
 * LiveVideoItemPageBuilder.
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

/**
 * Finds its text and thumbnail views once in the constructor; the bold typeface is loaded on first
 * bind and kept for this holder.
 */
@Deprecated
public class LiveVideoBarViewHolder extends PopupHolder {

    public static final int DEFAULT_VALUE2 = 0x0;

    public final TextView textView;
    public final NetworkAnimatedImageView thumbnailView;
    public Typeface typeface = null;

    public LiveVideoBarViewHolder(final View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.live_video_text);
        thumbnailView = (NetworkAnimatedImageView) itemView
          .findViewById(R.id.image_live_video_thumbnail);
    }

    @Override public void bind(final Item model, final int position) {
        super.bind(model, position);
        final boolean nightMode = environment.isNightModeEnabled();
        // The popup text colour set here remains only when the model is not a live video item;
        // that branch overwrites it with white.
        final int popupTextColor = itemView.getContext()
          .getColor(nightMode ? R.color.popup_text_night : R.color.popup_text);
        textView.setTextColor(popupTextColor);
        textView.setText("");
        if (model instanceof LiveVideoItemPageBuilder) {
            final LiveVideoItemPageBuilder feedItem = ((LiveVideoItemPageBuilder) model);
            final List<BaseFeatureItem> items = feedItem.getItems();
            String label = null;
            Headline headline = null;
            // The label is read only when a headline exists and is joined to it with a space, so
            // label LIVE and headline Debate give LIVE Debate; without a headline the text stays
            // empty even if a label exists.
            if (items.size() > 0 && items.get(0) instanceof FeatureItem) {
                final FeatureItem item = (FeatureItem) items.get(0);
                headline = item.getHeadline();
            }
            String headlineToShow = "";
            if (headline != null) {
                label = (feedItem.getLabel() == null) ? null : feedItem.getLabel().getText();
                String prefix = "";
                if (!TextUtils.isEmpty(label)) {
                    prefix = label + " ";
                }
                headlineToShow = prefix + headline.getText();
            }
            textView.setText(headlineToShow);

            // Loaded once per holder and reused on later binds.
            if (typeface == null) {
                typeface = TypefaceCache.getTypeface(itemView.getContext(), "OpenSans-Bold.ttf");
            }
            textView.setTypeface(typeface);
            textView.setTextColor(itemView.getContext().getColor(android.R.color.white));
            // A missing media object or an empty promo URL passes null to the loader.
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
            // The tap target uses the item's link URL only.
            String url = null;
            final List<BaseFeatureItem> items2 = feedItem.getItems();
            if (items2.size() > 0 && items2.get(0) instanceof FeatureItem) {
                final FeatureItem single = (FeatureItem) items2.get(0);
                final Link link = single.getLink();
                url = (link == null) ? null : link.getUrl();
            }
            // Without a URL the click listener from an earlier bind is cleared.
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
