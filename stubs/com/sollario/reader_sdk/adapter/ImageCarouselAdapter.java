// Stand-in for com.sollario.reader_sdk.adapter.ImageCarouselAdapter of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.object.content.PageBrowserPage;
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH;
import com.sollario.reader_sdk.util.PSLanguageTranslations;

/** The page browser's thumbnails: each page's image, headline and number. */
public class ImageCarouselAdapter extends BaseRecyclerViewAdapter {
    public ImageOptions mImageOptions;
    public boolean mShowPageNumbers = true;
    public boolean mShowPageTitles = true;
    /** Titles are the pages' display names (else their names). */
    public boolean mUsePageDisplayName = true;
    /** The position of the page being read, or -1. */
    public int mSelectedPage = -1;

    /** A thumbnail row: the image, the headline and the page number. */
    public static class PopupImageVH extends BaseRecyclerViewVH {
        public ImageView image;
        public TextView headline;
        public TextView pageNumber;

        public PopupImageVH(View itemView, View.OnClickListener listener) {
            super(itemView, listener);
        }

        @Override
        public void init(View view) {
            super.init(view);
            if (view == null) return;
            image = view.findViewById(R.id.ps_carousel_image);
            headline = view.findViewById(R.id.ps_carousel_headline);
            pageNumber = view.findViewById(R.id.ps_carousel_pageNumber);
        }
    }

    public ImageCarouselAdapter(ImageOptions options) {
        initImageOptions(options);
    }

    public void initImageOptions(ImageOptions options) {
        mImageOptions = options != null ? options : new ImageOptions();
    }

    public void setShowPageNumbers(boolean show) { mShowPageNumbers = show; }
    public void setShowPageTitles(boolean show) { mShowPageTitles = show; }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.ps_carousel_item;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
        return new PopupImageVH(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        doBindForViewHolder(holder, position, mList.get(position));
    }

    /** Shows the item (a page) in the holder: its title, number and image. */
    public void doBindForViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        if (!(holder instanceof PopupImageVH) || !(item instanceof PageBrowserPage)) return;
        PopupImageVH vh = (PopupImageVH) holder;
        PageBrowserPage page = (PageBrowserPage) item;
        if (vh.headline != null) {
            vh.headline.setText(mUsePageDisplayName ? page.getDisplayName() : page.getName());
            vh.headline.setVisibility(mShowPageTitles ? View.VISIBLE : View.GONE);
        }
        bindPageNumber(holder, getItemViewType(position), PSLanguageTranslations.getInstance(), page);
        if (vh.image != null) ReaderManagerInstance.getInstance().getImageManager().loadImage(vh.image, page.getUrl(), mImageOptions);
    }

    /** Shows the page's number, or hides it when numbers are off. */
    public void bindPageNumber(RecyclerView.ViewHolder holder, int layoutType, PSLanguageTranslations translations, PageBrowserPage page) {
        if (!(holder instanceof PopupImageVH) || ((PopupImageVH) holder).pageNumber == null) return;
        TextView number = ((PopupImageVH) holder).pageNumber;
        number.setVisibility(mShowPageNumbers ? View.VISIBLE : View.GONE);
        if (page != null) number.setText(String.valueOf(page.number));
    }
}
