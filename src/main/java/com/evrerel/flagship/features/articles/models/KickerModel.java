package com.evrerel.flagship.features.articles.models;

/**
 * The kicker line above the headline (the story's label, e.g. "Analysis"); it is text, but not a
 * paragraph of the body.
 */
public class KickerModel extends TextItem {
}
