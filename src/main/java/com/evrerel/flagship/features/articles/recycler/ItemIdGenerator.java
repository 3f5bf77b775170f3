package com.evrerel.flagship.features.articles.recycler;

/**
 * Marks how an article body's rows get their stable ids; the article body's adapter knows the one
 * it supports (ids from the items' hash codes).
 */
public interface ItemIdGenerator {
}
