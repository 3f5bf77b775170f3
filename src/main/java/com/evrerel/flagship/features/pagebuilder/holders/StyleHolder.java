/*
 * Contract for holders that are bound with an item and its adapter position only to draw that
 * item's style.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import com.evrerel.flagship.features.sections.model.Item;

/** A holder that draws only the style of an item (borders, dividers), not its content. */
public interface StyleHolder {
    void bind(Item item, int position);
}
