/*
 * Built by the "embed" case: type comes from "provider" and defaults to "generic", and content
 * defaults to "" when missing.
 */
package com.evrerel.flagship.features.articles.models;

/**
 * Third-party content shown in a web view: type names the provider ("facebook", "twitter",
 * "elections", "generic", "generic/webview", ...) and content is its URL or embed markup.
 */
public class EmbedModel extends ContentItem {
    public String type;
    public String content;
}
