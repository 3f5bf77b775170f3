/*
 * KickerModel extends this class, so code that tests for TextItem also matches kickers.
 */
package com.evrerel.flagship.features.articles.models;

/**
 * A paragraph of body text: HTML, or plain text when mimeType is "text/plain"; typeface names a
 * font the paragraph asks for, if any.
 */
public class TextItem extends ContentItem {
    public String content;
    public String mimeType;
    public String typeface;

    /**
     * KickerModel relies on this constructor, and content and mimeType stay null until they are
     * set.
     */
    public TextItem() {
    }

    public TextItem(String content, String mimeType) {
        this.content = content;
        this.mimeType = mimeType;
    }
}
