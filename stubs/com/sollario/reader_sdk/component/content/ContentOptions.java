// Stand-in for com.sollario.reader_sdk.component.content.ContentOptions of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.content;

import android.os.Bundle;

import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import java.io.Serializable;

/** What a content request or a reader start asks for: which page, where to show it, how to fetch. */
public class ContentOptions implements Serializable {
    public static final String ARG_EDITION_ID = "arg_edition_id";
    public static final String ARG_PUBLICATION_ID = "arg_publication_id";
    public static final String ARG_PAGE_NUM = "arg_pagenum";
    public static final String ARG_PAGE_ID = "arg_page_id";
    public static final String ARG_PAGE_TYPE = "arg_page_type";
    public static final String ARG_LAYOUT_ID = "arg_layout_id";
    public static final String ARG_FRAGMENT_CLASS = "arg_fragment_class";
    public static final String ARG_LAST_MODIFIED = "arg_last_modified";
    public static final String ARG_WAS_LOADED_FROM_READER = "arg_was_loaded_from_reader";

    public String uniqueId;
    public String pageId;
    public int pageNum = -1;
    public String pageType;
    public int layoutId;
    public Class<?> fragmentClass;
    public Class<?> activityClass;
    /** "prefer_network", "cache_only" or null for the default (cache, then network). */
    public String cacheStrategy;
    public String requestedPath;
    public String date;
    public int count;
    public long lastModified;
    public Boolean downloaded;
    public boolean bookmarked;
    public boolean waitForContent;
    public boolean isCheckHigherResolution;
    public boolean wasLoadedFromReader;
    public transient ReaderEdition edition;

    public ContentOptions() {}

    public ContentOptions(ContentOptions other) {
        if (other == null) return;
        uniqueId = other.uniqueId;
        pageId = other.pageId;
        pageNum = other.pageNum;
        pageType = other.pageType;
        layoutId = other.layoutId;
        fragmentClass = other.fragmentClass;
        activityClass = other.activityClass;
        cacheStrategy = other.cacheStrategy;
        requestedPath = other.requestedPath;
        date = other.date;
        count = other.count;
        lastModified = other.lastModified;
        downloaded = other.downloaded;
        bookmarked = other.bookmarked;
        waitForContent = other.waitForContent;
        isCheckHigherResolution = other.isCheckHigherResolution;
        wasLoadedFromReader = other.wasLoadedFromReader;
        edition = other.edition;
    }

    public ReaderEdition getEdition() { return edition; }

    /** The options writeTo put into the arguments (edition id as uniqueId, page, layout, fragment, date). */
    public static ContentOptions fromBundle(Bundle args) {
        ContentOptions options = new ContentOptions();
        if (args == null) return options;
        options.uniqueId = args.getString(ARG_EDITION_ID);
        options.pageNum = args.getInt(ARG_PAGE_NUM, -1);
        options.pageId = args.getString(ARG_PAGE_ID);
        options.pageType = args.getString(ARG_PAGE_TYPE);
        options.layoutId = args.getInt(ARG_LAYOUT_ID, 0);
        options.lastModified = args.getLong(ARG_LAST_MODIFIED, 0);
        options.wasLoadedFromReader = args.getBoolean(ARG_WAS_LOADED_FROM_READER, false);
        String fragmentClass = args.getString(ARG_FRAGMENT_CLASS);
        if (fragmentClass != null) {
            try {
                options.fragmentClass = Class.forName(fragmentClass);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(fragmentClass, e);
            }
        }
        return options;
    }

    /** Puts the page, layout and fragment to open into reader arguments. */
    public void writeTo(Bundle args) {
        args.putInt(ARG_PAGE_NUM, pageNum);
        if (pageId != null) args.putString(ARG_PAGE_ID, pageId);
        if (pageType != null) args.putString(ARG_PAGE_TYPE, pageType);
        if (layoutId != 0) args.putInt(ARG_LAYOUT_ID, layoutId);
        if (fragmentClass != null) args.putString(ARG_FRAGMENT_CLASS, fragmentClass.getName());
        args.putLong(ARG_LAST_MODIFIED, lastModified);
        if (wasLoadedFromReader) args.putBoolean(ARG_WAS_LOADED_FROM_READER, true);
    }
}
