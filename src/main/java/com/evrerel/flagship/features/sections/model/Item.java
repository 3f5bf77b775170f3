/*
 * Base of every page-builder entry, holding the fields that all entries share: type, id, label,
 * bottom border and grid dimensions. Gson fills them from the feed. The one-argument constructor
 * sets only the type and leaves the rest null, for items built in code such as HomepageStory.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a page-builder page. Its "item_type" decides which subclass it is read into
 * (see PageBuilderJson) and which cell shows it.
 */
public class Item implements Serializable {
    /**
     * isPopup compares this raw string against POPUP_ITEM_TYPES, so the value must match the feed
     * spelling exactly.
     */
    @SerializedName("item_type")
    private String itemType;
    @SerializedName("id")
    private String id;
    @SerializedName("label")
    private Label label;
    @SerializedName("border_bottom_style")
    private BorderStyle borderBottomStyle;
    @SerializedName("dimensions")
    private Dimensions dimensions;

    public Item() {
    }

    public Item(String itemType) {
        this.itemType = itemType;
    }

    public String getItemType() {
        return itemType;
    }

    public String getId() {
        return id;
    }

    public Label getLabel() {
        return label;
    }

    public BorderStyle getBorderBottomStyle() {
        return borderBottomStyle;
    }

    /** Grid columns (of 12) the item takes per screen size; null takes the full width. */
    public Dimensions getDimensions() {
        return dimensions;
    }
}
