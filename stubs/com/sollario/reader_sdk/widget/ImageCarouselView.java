// Stand-in for com.sollario.reader_sdk.widget.ImageCarouselView of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.adapter.ImageCarouselAdapter;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.listener.PSViewListener;
import com.sollario.reader_sdk.component.object.content.PageBrowserPage;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal strip of page thumbnails (ImageCarouselAdapter). The main page is the selected one;
 * tapping a thumbnail makes it the main page and tells the listeners.
 */
public class ImageCarouselView extends RecyclerView {
    /** Told when the main image changes. */
    public interface OnMainImageChangedListener {
        void onMainImageChanged(PSBaseImageView imageView);
    }

    private List<PageBrowserPage> items = new ArrayList<>();
    private PSViewListener.OnImageClickListener imageClickListener;
    private OnMainImageChangedListener mainImageChangedListener;
    private int mainPage = -1;

    public ImageCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ImageCarouselAdapter adapter = new ImageCarouselAdapter(new ImageOptions());
        adapter.setItemClickListener(this::onItemClicked);
        setAdapter(adapter);
    }

    public List<PageBrowserPage> getItems() { return items; }

    public void setItems(List<PageBrowserPage> pages) {
        items = pages != null ? pages : new ArrayList<>();
        if (getAdapter() instanceof ImageCarouselAdapter) ((ImageCarouselAdapter) getAdapter()).setItems(new ArrayList<Object>(items));
    }

    public void setImageClickListener(PSViewListener.OnImageClickListener listener) { imageClickListener = listener; }
    public void setOnMainImageChangedListener(OnMainImageChangedListener listener) { mainImageChangedListener = listener; }

    /** Scrolls to the page with the (one-based) number. */
    public void setMainPage(int pageNum) {
        mainPage = pageNum;
        if (pageNum > 0 && pageNum <= items.size()) scrollToPosition(pageNum - 1);
    }

    public int getMainPage() { return mainPage; }

    private void onItemClicked(View row) {
        Object position = row.getTag(R.id.tag_metaPosition);
        PSBaseImageView image = row.findViewById(R.id.ps_carousel_image);
        if (!(position instanceof Integer) || image == null) return;
        image.setObject(items.get((Integer) position));
        mainPage = (Integer) position + 1;
        if (imageClickListener != null) imageClickListener.onImageClick(image);
        if (mainImageChangedListener != null) mainImageChangedListener.onMainImageChanged(image);
    }
}
