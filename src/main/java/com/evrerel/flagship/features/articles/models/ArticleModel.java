/*
 * Holds one parsed article as public fields that the parser fills. The constructor stores its
 * argument in both content and nativeContent, so the two fields start out as the same object.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.json.NativeContent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An article as the reader shows it: its metadata (content), its body items in order and, for a
 * photo gallery, its photos (images). metadata.getId() is the URL it was loaded by. Made by
 * {@link ArticleJsonParser}.
 */
public class ArticleModel {
    /** Where an article came from. */
    public static class Metadata {
        public String id;

        public String getId() {
            return id;
        }
    }

    public String articleId;
    public String title;
    public String type;
    public NativeContent content;
    public NativeContent nativeContent;
    /**
     * A mutable list in body order; the parser appends to it rather than replacing it.
     */
    public ArrayList<ContentItem> items = new ArrayList<>();
    public List<AttachedImageItem> images = new ArrayList<>();
    public String sourceSection;
    /** The paywall's metering code: "free", "metered" or "paidOnly". */
    public String paywallLevel;
    public String conakId;
    public String adUnitSuffix;
    public Date date;
    /**
     * Final and created with the model, so metadata is never null.
     */
    public final Metadata metadata = new Metadata();

    public ArticleModel(NativeContent content) {
        this.content = content;
        this.nativeContent = content;
    }

    public List<AttachedImageItem> getAttachedImages() {
        return images;
    }

    /** The article's web page. */
    public String getContentUrl() {
        // Null when the model was built with null content; otherwise it returns whatever
        // NativeContent reports.
        return content == null ? null : content.getContentUrl();
    }

    /** The native content. */
    public NativeContent getA() {
        return content;
    }

    /** The headline. */
    public String getD() {
        return title;
    }

    /** The paywall's metering code. */
    public String getG() {
        return paywallLevel;
    }
}
