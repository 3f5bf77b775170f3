package com.evrerel.flagship.features.articles.models;

/** A medal table widget; the article body has no row for it, so it is not shown. */
public class OlympicsMedalsModel extends ContentItem {
}
