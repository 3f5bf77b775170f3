/*
 * Shows search results in a RecyclerView: each row has a page thumbnail, a display name, a page
 * label and an HTML-rendered text snippet. The caller must assign endpointManager, imageManager,
 * publicationId, pageLabel and imageOptions before rows are bound; if a manager is null, the bind
 * fails and the exception is reported. Thumbnails are cleared before each bind and on recycle, so
 * a reused row never shows a previous result's image.
 */
package com.sollario.psreadersdk.adapter.search;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter;
import com.sollario.reader_sdk.component.downloads2.IEndpointManager;
import com.sollario.reader_sdk.component.images.IImageManager;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.SearchResult;
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH;

import java.util.List;

public class PSSearchAdapter extends BaseRecyclerViewAdapter {

    /**
     * Used as the message of the ContentExceptions that this adapter reports.
     */
    private static final String SEARCH_ADAPTER = "PSSearchAdapter";

    /**
     * These public fields are not set by the constructor and are read on every bind.
     */
    public String publicationId;
    public IEndpointManager endpointManager;
    public IImageManager imageManager;
    public String pageLabel;
    public ImageOptions imageOptions;

    public PSSearchAdapter( View.OnClickListener onClickListener) {
        super(onClickListener);
    }

    @Override
    public final int getItemViewType(int position) {
        return 1;
    }

    @Override
    public final RecyclerView.ViewHolder getViewHolder(View itemView, int viewType ) {
        DemoSearchViewHolder demoSearchViewHolder = new DemoSearchViewHolder(itemView, this.mItemClickListener);
        demoSearchViewHolder.init(itemView );
        try {
            // The adapter text colour is applied once when the holder is created, and only if it
            // is non-zero. A colour of 0 leaves the layout's own colours.
            if (this.mTextColour != 0) {
                if (demoSearchViewHolder.nameView != null) {
                    demoSearchViewHolder.nameView.setTextColor(this.mTextColour);
                }
                if (demoSearchViewHolder.pageNumView != null) {
                    demoSearchViewHolder.pageNumView.setTextColor(this.mTextColour);
                }
                if (demoSearchViewHolder.snippetView != null) {
                    demoSearchViewHolder.snippetView.setTextColor(this.mTextColour);
                }
            }
        } catch (Throwable th) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, SEARCH_ADAPTER);
            contentException.setInternalException(th);
            ReaderManager.reportError(contentException);
        }
        return demoSearchViewHolder;
    }

    @Override
    public final int getLayout(int viewType ) {
        // getItemViewType always returns 1, so every row uses the item_demo_search layout.
        return viewType == 1 ? com.spreedinc.providers.talrotia.ladailynews.R.layout.item_demo_search : R.layout.view_simple_text;
    }

    @Override
    public final void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int itemPosition ) {
        DemoSearchViewHolder demoSearchViewHolder = (DemoSearchViewHolder) viewHolder;
        try {
            // The thumbnail is cleared first, so an empty list or a failed bind leaves the
            // placeholder and not a stale image.
            clearImage(demoSearchViewHolder);
            List list = this.mList;
            if (list == null || list.size() <= 0) return;
            SearchResult searchResult = (SearchResult) this.mList.get(itemPosition);
            // The snippet text is trimmed and then parsed as HTML, so markup in the result is
            // shown formatted rather than as raw tags.
            demoSearchViewHolder.snippetView.setText(Html.fromHtml(searchResult.getText().trim()));
            demoSearchViewHolder.nameView.setText(searchResult.getDisplayName());
            // For example, pageLabel "Page" and page number 12 give "Page 12".
            demoSearchViewHolder.pageNumView.setText(this.pageLabel + " " + searchResult.getPageNum());
            // The thumbnail URL is built from the result id, its page number as a string,
            // publicationId and 0. It is stored as a tag on the view beside the load request.
            String imageUrl = this.endpointManager.getImageByPnumEndpoint(searchResult.getId(), Integer.toString(searchResult.getPageNum()), this.publicationId, 0L).toString();
            demoSearchViewHolder.thumbnailView.setTag(R.id.tag_imageUrl, imageUrl);
            this.imageManager.loadImage(demoSearchViewHolder.thumbnailView, imageUrl, this.imageOptions);
            // The row view carries its SearchResult, so code holding the clicked view can get the
            // result back with getTag().
            demoSearchViewHolder.itemView.setTag(searchResult);
        } catch (Throwable th) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, SEARCH_ADAPTER);
            contentException.setInternalException(th);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    public final void onViewRecycled( RecyclerView.ViewHolder viewHolder ) {
        DemoSearchViewHolder demoSearchViewHolder = (DemoSearchViewHolder) viewHolder;
        super.onViewRecycled(demoSearchViewHolder);
        // Resets the thumbnail so a recycled holder does not keep the old result's image.
        clearImage(demoSearchViewHolder);
    }

    /**
     * Drops the URL tag and resets the thumbnail image. A null holder or thumbnail view ends in
     * the catch block and is reported rather than thrown.
     */
    public static void clearImage(DemoSearchViewHolder demoSearchViewHolder) {
        try {
            demoSearchViewHolder.thumbnailView.setTag(R.id.tag_imageUrl, null);
            demoSearchViewHolder.thumbnailView.setImageDrawable(null);
            demoSearchViewHolder.thumbnailView.setImageResource(demoSearchViewHolder.placeholderResId);
            demoSearchViewHolder.thumbnailView.setImageBitmap( null );
        } catch (Throwable th) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, SEARCH_ADAPTER);
            contentException.setInternalException(th);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Row holder for a search result. init finds the name, thumbnail, snippet and page-number
     * views and sets the thumbnail placeholder.
     */
    public static class DemoSearchViewHolder extends BaseRecyclerViewVH {
        public TextView nameView;
        public TextView pageNumView;
        public int placeholderResId;
        public TextView snippetView;
        public ImageView thumbnailView;

        public DemoSearchViewHolder(View view, View.OnClickListener onClickListener) {
            super(view, onClickListener);
        }

        @Override
        public final void init(View view) {
            super.init(view);
            try {
                this.nameView = (TextView) view.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.name);
                this.thumbnailView = (ImageView) view.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.imageView);
                TextView textView = (TextView) view.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.textView);
                this.snippetView = textView;
                // Only the snippet gets the primary font; the name and page-number views keep the
                // layout's typeface.
                if (textView != null && this.mPrimaryFont != null) {
                    textView.setTypeface( this.mPrimaryFont );
                }
                this.pageNumView = (TextView) view.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.pnumView);
                this.placeholderResId = R.drawable.cover_placeholder;
            } catch (Exception e) {
                ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, "DemoSearchViewHolder");
                contentException.setInternalException(e);
                ReaderManager.reportError(contentException);
            }
        }
    }
}
