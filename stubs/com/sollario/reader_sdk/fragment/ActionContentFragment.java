// Stand-in for com.sollario.reader_sdk.fragment.ActionContentFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment;

import android.os.Bundle;

import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.object.content.IContent;

/**
 * A fragment that shows one content item (mContent, or the item with id mContentId to be loaded).
 * Arguments: "arg_content_id", "arg_page_type" (ContentOptions.ARG_PAGE_TYPE).
 */
public abstract class ActionContentFragment<T extends IContent> extends BaseFragment {
    public static final String ARG_CONTENT_ID = "arg_content_id";

    public T mContent;
    public String mContentId;
    public String mPageType;
    private boolean loaded;

    public abstract void loadContent();

    /** Called once the content is shown. */
    public void loadCompleted() {
        loaded = true;
    }

    public boolean isLoaded() { return loaded; }

    public T getContent() { return mContent; }

    /** Gives the fragment its content before (or instead of) loading by id. */
    public void setContent(T content) {
        mContent = content;
        if (content != null) mContentId = content.getId();
    }

    /** The id of what the fragment shows. */
    public String getItemId() {
        return mContent != null ? mContent.getId() : mContentId;
    }

    /** Takes a replacement for the content; true when it differs from the current one (callers then reload). */
    public boolean update(T replacement) {
        if (replacement == null || replacement == mContent) return false;
        mContent = replacement;
        mContentId = replacement.getId();
        loaded = false;
        return true;
    }

    @Override
    public void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args == null) return;
        if (args.containsKey(ARG_CONTENT_ID)) mContentId = args.getString(ARG_CONTENT_ID);
        if (args.containsKey(ContentOptions.ARG_PAGE_TYPE)) mPageType = args.getString(ContentOptions.ARG_PAGE_TYPE);
    }
}
