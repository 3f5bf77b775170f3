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
    private boolean usePageDisplayName = true;
    private boolean usePageLabel;
    private boolean popup;
    private List<Integer> separatorPositions = new ArrayList<>();

    public ImageCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setCarouselAdapter(new ImageCarouselAdapter(new ImageOptions()));
    }

    /** Shows the thumbnails through the adapter; taps on them go to this carousel. */
    public void setCarouselAdapter(ImageCarouselAdapter adapter) {
        adapter.setItemClickListener(this::onItemClicked);
        adapter.mUsePageDisplayName = usePageDisplayName;
        adapter.setItems(new ArrayList<Object>(items));
        setAdapter(adapter);
    }

    /** Whether thumbnails are titled with the pages' display names (else their names). */
    public void setUsePageDisplayName(boolean use) {
        usePageDisplayName = use;
        if (getAdapter() instanceof ImageCarouselAdapter) ((ImageCarouselAdapter) getAdapter()).mUsePageDisplayName = use;
    }

    /** Whether thumbnails are labelled with the pages' labels (their meta line). */
    public void setUsePageLabel(boolean use) { usePageLabel = use; }
    public boolean getUsePageLabel() { return usePageLabel; }

    /** Whether the carousel is shown in a popup over the reader. */
    public void setPopup(boolean popup) { this.popup = popup; }
    public boolean isPopup() { return popup; }

    /** Adapter positions where a section starts. */
    public void setSeparatorPositions(List<Integer> positions) {
        separatorPositions = positions != null ? positions : new ArrayList<>();
    }

    public List<Integer> getSeparatorPositions() { return separatorPositions; }

    public List<PageBrowserPage> getItems() { return items; }

    public void setItems(List<PageBrowserPage> pages) {
        items = pages != null ? pages : new ArrayList<>();
        if (getAdapter() instanceof ImageCarouselAdapter) ((ImageCarouselAdapter) getAdapter()).setItems(new ArrayList<Object>(items));
    }

    public void setImageClickListener(PSViewListener.OnImageClickListener listener) { imageClickListener = listener; }
    public void setOnMainImageChangedListener(OnMainImageChangedListener listener) { mainImageChangedListener = listener; }

    /** Marks the (zero-based) item as the selected one and brings it into view. */
    public void setCurrentPage(int index) {
        if (getAdapter() instanceof ImageCarouselAdapter) {
            ((ImageCarouselAdapter) getAdapter()).mSelectedPage = index;
            getAdapter().notifyDataSetChanged();
        }
        if (index >= 0 && index < items.size()) scrollToPosition(index);
    }

    /** Scrolls so that the item at the (zero-based) position is in view, smoothly or at once. */
    public void scrollToSelectedChild(int position, boolean smooth) {
        if (position < 0 || position >= items.size()) return;
        if (smooth) smoothScrollToPosition(position);
        else scrollToPosition(position);
    }

    /** Scrolls to the page with the (one-based) number. */
    public void setMainPage(int pageNum) {
        mainPage = pageNum;
        if (pageNum > 0 && pageNum <= items.size()) scrollToPosition(pageNum - 1);
    }

    public int getMainPage() { return mainPage; }

    /** A tapped thumbnail becomes the main page. */
    public void onItemClicked(View row) {
        Object position = row.getTag(R.id.tag_metaPosition);
        PSBaseImageView image = row.findViewById(R.id.ps_carousel_image);
        if (!(position instanceof Integer) || image == null) return;
        image.setObject(items.get((Integer) position));
        mainPage = (Integer) position + 1;
        if (imageClickListener != null) imageClickListener.onImageClick(image);
        if (mainImageChangedListener != null) mainImageChangedListener.onMainImageChanged(image);
    }
}
