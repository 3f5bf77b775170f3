/*
 * Base of every content item inside a feature, where PageBuilderJson reads "item_type" first to
 * pick the subclass and Gson then fills both type fields of that subclass from the same JSON
 * object.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One content item of a feature. Its "item_type" picks the subclass (see PageBuilderJson). */
public class BaseFeatureItem implements Serializable {
    @SerializedName("item_type")
    private String itemType;
    @SerializedName("sub_item_type")
    private String subItemType;

    public String getItemType() {
        return itemType;
    }

    /** The role in its feature, e.g. "primary" (see SubItemType). */
    public String getSubItemType() {
        return subItemType;
    }
}
