/*
 * Wraps a feature so that a story cell can read story content straight from it. Every content
 * getter goes through getItem, which looks only at the first entry of the feature's items. setItem
 * replaces the whole list with one item, after which the getters read that item.
 */
package com.evrerel.flagship.features.sections.model;

import java.util.List;

/**
 * A story cell: a feature whose first item carries the story content. The content getters read
 * that item and give null while there is none.
 */
public class HomepageStory extends Feature {

    public HomepageStory() {
    }

    /**
     * Passes the item type up to Item and then stores the alignment on Feature, leaving the items
     * empty, so every getter gives null until setItem is called.
     */
    public HomepageStory(Alignment textAlignment, String itemType) {
        super(itemType);
        setTextAlignment(textAlignment);
    }

    public FeatureItem getItem() {
        List<BaseFeatureItem> items = getItems();
        // An empty list, a null first entry or a first entry of another BaseFeatureItem kind all
        // give null, and entries after the first are never looked at.
        if (!items.isEmpty() && items.get(0) instanceof FeatureItem) {
            return (FeatureItem) items.get(0);
        }
        return null;
    }

    public void setItem(FeatureItem item) {
        // Clears the list before adding so the new item lands at index 0, where getItem reads it.
        getItems().clear();
        getItems().add(item);
    }

    public Headline getHeadline() {
        FeatureItem item = getItem();
        return item != null ? item.getHeadline() : null;
    }

    public Link getLink() {
        FeatureItem item = getItem();
        return item != null ? item.getLink() : null;
    }

    public Link getOfflineLink() {
        FeatureItem item = getItem();
        return item != null ? item.getOfflineLink() : null;
    }

    public Media getMedia() {
        FeatureItem item = getItem();
        return item != null ? item.getMedia() : null;
    }

    public String getDeck() {
        FeatureItem item = getItem();
        return item != null ? item.getDeck() : null;
    }

    public String getBlurb() {
        FeatureItem item = getItem();
        return item != null ? item.getBlurb() : null;
    }

    public Blurbs getBlurbs() {
        FeatureItem item = getItem();
        return item != null ? item.getBlurbs() : null;
    }

    public Signature getSignature() {
        FeatureItem item = getItem();
        return item != null ? item.getSignature() : null;
    }

    public Audio getAudio() {
        FeatureItem item = getItem();
        return item != null ? item.getAudio() : null;
    }

    public RelatedLinks getRelatedLinks() {
        FeatureItem item = getItem();
        return item != null ? item.getRelatedLinks() : null;
    }
}
