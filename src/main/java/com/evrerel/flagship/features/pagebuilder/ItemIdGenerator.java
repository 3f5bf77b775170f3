/*
 * An item gets its id as follows. A non-empty feed id wins. Otherwise the regions are searched in
 * the order top, main, right rail, bottom, depth first, matching by identity, and the first match
 * gives its path. Only the page passed in is searched, so an item from another response falls back
 * to its type.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.Container;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.RegionsContainer;

import java.util.List;

/**
 * Gives items of a page stable ids: the item's own id when the feed sends one, otherwise its path
 * in the page ("main-content/0/2": region, then index at each level), or its type when the item is
 * not on the page.
 */
public class ItemIdGenerator {
    public final PageBuilderAPIResponse pageResponse;

    public ItemIdGenerator(PageBuilderAPIResponse pageResponse) {
        this.pageResponse = pageResponse;
    }

    public String idFor(Item item) {
        if (item == null) {
            return null;
        }
        // An empty id counts as none and falls through to the path search.
        if (item.getId() != null && !item.getId().isEmpty()) {
            return item.getId();
        }
        RegionsContainer regions = pageResponse != null ? pageResponse.getRegionsContainer() : null;
        if (regions != null) {
            // If one object sits in two regions, this order decides which path wins.
            String path = find(item, regions.getTopRegion(), "top-content");
            if (path == null) path = find(item, regions.getMainRegion(), "main-content");
            if (path == null) path = find(item, regions.getRightRail(), "right-rail");
            if (path == null) path = find(item, regions.getBottomRegion(), "bottom-content");
            if (path != null) {
                return path;
            }
        }
        return item.getItemType();
    }

    private static String find(Item item, Container container, String path) {
        if (container == null || container.getItems() == null) {
            return null;
        }
        List<Item> items = container.getItems();
        for (int i = 0; i < items.size(); i++) {
            Item child = items.get(i);
            // The path is built before the match, so a hit and the deeper search share it. The
            // third child of the first item of main is main-content/0/2.
            String childPath = path + "/" + i;
            // Matched by reference, not equals, so an equal copy of the item is not found.
            if (child == item) {
                return childPath;
            }
            // Only containers are searched deeper, and the first hit in a subtree ends the whole
            // search.
            if (child instanceof Container) {
                String found = find(item, (Container) child, childPath);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
