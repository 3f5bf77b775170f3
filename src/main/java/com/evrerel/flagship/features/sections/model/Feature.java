/*
 * A feature holds its content items, which PageBuilderJson reads polymorphically, plus a text
 * alignment that subclasses such as HomepageStory can set when they are built.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A feature: a module of content items (stories, live blog, ad, ...) with its text alignment. */
public class Feature extends Item {
    @SerializedName("items")
    private List<BaseFeatureItem> items;
    @SerializedName("text_alignment")
    private Alignment textAlignment;

    public Feature() {
    }

    public Feature(String itemType) {
        super(itemType);
    }

    public List<BaseFeatureItem> getItems() {
        // Gson leaves the field null when the feed has no "items", so creating the list here means
        // callers never get null and HomepageStory.setItem changes the same list it later reads.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public Alignment getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(Alignment textAlignment) {
        this.textAlignment = textAlignment;
    }
}
