/*
 * Maps each role to its lowercase feed string. toString returns that key rather than the constant
 * name; for example, PRIMARY gives "primary".
 */
package com.evrerel.flagship.features.sections.model;

/** Role of an item within its feature; toString gives the feed's "sub_item_type" value. */
public enum SubItemType {
    PRIMARY("primary"),
    SECONDARY("secondary");

    private final String key;

    SubItemType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
