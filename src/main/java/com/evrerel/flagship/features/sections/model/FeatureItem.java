/*
 * A story item as Gson reads it from a feature's items. Deserialization is the only thing that
 * sets its fields, so each value is what the feed sent, and objects and strings are null when
 * absent. HomepageStory reads the first such item to fill its cell, and LiveBlogFeatureItem and
 * LiveImageFeatureItem extend it with fields of their own.
 */
package com.evrerel.flagship.features.sections.model;

import com.evrerel.flagship.features.pagebuilder.FeedModifier;
import com.google.gson.annotations.SerializedName;

/** A story item: headline, link, media and the texts around them. */
public class FeatureItem extends BaseFeatureItem {
    @SerializedName("headline")
    private Headline headline;
    @SerializedName("link")
    private Link link;
    /**
     * A second link read independently of link, so either one may be null without the other.
     */
    @SerializedName("offline_link")
    private Link offlineLink;
    @SerializedName("media")
    private Media media;
    @SerializedName("transparency_label")
    private TransparencyLabel transparencyLabel;
    @SerializedName("layout_type")
    private FeedModifier.LayoutType layoutType;
    @SerializedName("deck")
    private String deck;
    /**
     * blurb is a single plain string while blurbs holds structured lines with shared styling, and
     * the feed may send either, both or neither.
     */
    @SerializedName("blurb")
    private String blurb;
    @SerializedName("blurbs")
    private Blurbs blurbs;
    @SerializedName("signature")
    private Signature signature;
    @SerializedName("audio")
    private Audio audio;
    @SerializedName("related_links")
    private RelatedLinks relatedLinks;

    public Headline getHeadline() {
        return headline;
    }

    public Link getLink() {
        return link;
    }

    public Link getOfflineLink() {
        return offlineLink;
    }

    public Media getMedia() {
        return media;
    }

    public TransparencyLabel getTransparencyLabel() {
        return transparencyLabel;
    }

    public FeedModifier.LayoutType getLayoutType() {
        return layoutType;
    }

    public String getDeck() {
        return deck;
    }

    public String getBlurb() {
        return blurb;
    }

    public Blurbs getBlurbs() {
        return blurbs;
    }

    public Signature getSignature() {
        return signature;
    }

    public Audio getAudio() {
        return audio;
    }

    public RelatedLinks getRelatedLinks() {
        return relatedLinks;
    }
}
