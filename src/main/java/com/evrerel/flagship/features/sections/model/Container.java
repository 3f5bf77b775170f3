/*
 * Base of the nesting items, whose items list Gson reads element by element through
 * PageBuilderJson, so each child gets its own subclass at every depth.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** An item that holds other items (regions, chains and columns). */
public class Container extends Item {
    @SerializedName("items")
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
