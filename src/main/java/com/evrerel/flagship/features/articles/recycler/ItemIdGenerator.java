package com.evrerel.flagship.features.articles.recycler;

/** Gives the rows of an article's body their stable ids. */
public interface ItemIdGenerator {
    default long generateId(Object item) {
        return item == null ? 0 : item.hashCode();
    }
}
