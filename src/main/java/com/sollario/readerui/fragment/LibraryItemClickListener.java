/*
 * Handles clicks on library items by reading the clicked view's R.id.tag_metaPosition tag as an
 * index into one of the LibraryFragment adapters. Mode 0 looks the index up in editionScroller and
 * asks the fragment's NewsstandManager to load that ReaderEdition. Any other mode looks it up in
 * bookmarksAdapter and, for a BaseReaderPage, asks the reader SDK's content manager for that
 * page's edition. A null view, tag, adapter, list, item, activity or manager ends the click with
 * no effect. Anything thrown is wrapped in a ContentException and reported instead of propagating.
 */
package com.sollario.readerui.fragment;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseContent;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.readerui.component.NewsstandManager;
import com.spreedinc.providers.talrotia.ladailynews.R;

import java.util.List;

/**
 * Click listener for library items: mode 0 opens an edition, any other mode opens a bookmarked page.
 */
public final class LibraryItemClickListener implements View.OnClickListener {
    /**
     * Fixed for the listener's lifetime: 0 selects the editions branch, and every other value
     * selects the bookmarks branch.
     */
    public final int mode;
    /**
     * The adapters and the manager are read from this fragment at click time, not at construction,
     * so they may be set after the listener is created.
     */
    public final LibraryFragment fragment;

    public LibraryItemClickListener(LibraryFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        int i = mode;
        LibraryFragment fragment = this.fragment;
        switch (i) {
            case 0:
                try {
                    ReaderEdition reader_edition = null;
                    // The tag must be an Integer position; a null view or any other tag type skips
                    // the click.
                    Object tag = v == null ? null : v.getTag(R.id.tag_metaPosition);
                    if (tag instanceof Integer) {
                        BaseRecyclerViewAdapter editionScroller = fragment.editionScroller;
                        if (editionScroller != null) {
                            List items = editionScroller.getItems();
                            if (items != null) {
                                // The cast expects ReaderEdition items. An index outside the list
                                // or a different item type throws, and the catch below reports it.
                                reader_edition = (ReaderEdition) items.get(((Number) tag).intValue());
                            }
                        }
                        BaseContent content = reader_edition;
                        if (content != null) {
                            FragmentActivity activity = fragment.getActivity();
                            // Loading needs an attached activity, so a click after the fragment
                            // has detached does nothing.
                            if (activity != null) {
                                NewsstandManager newsstandManager = fragment.newsstandManager;
                                if (newsstandManager != null) {
                                    newsstandManager.loadEdition(activity, reader_edition, null, null);
                                }
                            }
                        }
                    }
                    return;
                } catch (Throwable th) {
                    ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "LibraryFragment");
                    exception.setInternalException(th);
                    NewsstandManager.reportException(exception);
                    return;
                }
            default:
                try {
                    Object tag = v == null ? null : v.getTag(R.id.tag_metaPosition);
                    BaseContent bookmark = null;
                    if (tag instanceof Integer) {
                        BaseRecyclerViewAdapter bookmarksAdapter = fragment.bookmarksAdapter;
                        if (bookmarksAdapter != null) {
                            List items = bookmarksAdapter.getItems();
                            if (items != null) {
                                bookmark = (BaseContent) items.get(((Number) tag).intValue());
                            }
                        }
                        BaseContent content = bookmark;
                        // Only page bookmarks are handled; any other content type is ignored.
                        if (content instanceof BaseReaderPage) {
                            ReaderManager instance = ReaderManagerInstance.getInstance();
                            // A null reader manager or content manager turns the click into a
                            // no-op.
                            if (instance != null) {
                                IContentManager contentManager = instance.getContentManager();
                                if (contentManager != null) {
                                    // The edition is requested by the page's edition GUID, and the
                                    // BookmarkEditionListener receives both the fragment and the
                                    // page to handle the result.
                                    contentManager.getEdition(((BaseReaderPage) content).getEditionGuid(), new BookmarkEditionListener(fragment, (BaseReaderPage) content));
                                }
                            }
                        }
                    }
                    return;
                } catch (Throwable th2) {
                    ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "LibraryFragment");
                    exception.setInternalException(th2);
                    NewsstandManager.reportException(exception);
                    return;
                }
        }
    }
}
