/*
 * A mutable record whose fields start as 0 or null; start is an offset into the text buffer.
 */
package com.evrerel.flagship.features.articles.models;

/**
 * The block of text being collected from consecutive paragraphs: where it starts in the text
 * buffer, its style ("paragraph", "intro", "letter", "blockquote", "extra", "trailer") and its
 * typeface.
 */
public class TextBlockInfo {
    public int start;
    public String style;
    public String typeface;
}
