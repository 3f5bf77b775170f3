/*
 * Edits the adapter's item list in place and sends the matching change notices, then records in
 * the adapter's helper whether a gallery is open and which one. Unfolding swaps the open-gallery
 * row for the photos past displayCount plus a close row. Folding finds that close row, removes it
 * with the photos above it and puts an open-gallery row back.
 */
package com.evrerel.flagship.features.articles.recycler;

import com.evrerel.flagship.features.articles.models.CloseGalleryButtonItem;
import com.evrerel.flagship.features.articles.models.GalleryButtonItem;
import com.evrerel.flagship.features.articles.models.GalleryChildItem;
import com.evrerel.flagship.features.articles.models.GalleryParentItem;

import java.util.List;

/**
 * Unfolds an embedded gallery in an article's body (its hidden photos and a close row replace the
 * open-gallery row) and folds it back.
 */
public class AdapterCallback implements EmbeddedGalleryClick {
    private final ArticleContentRecyclerAdapter adapter;

    public AdapterCallback(ArticleContentRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onGalleryButtonClick(GalleryButtonItem button, GalleryParentItem gallery) {
        List<Object> items = adapter.getItems();
        int index = items.indexOf(button);
        // A button that is not in the list leaves everything unchanged.
        if (index < 0) {
            return;
        }
        items.remove(index);
        adapter.notifyItemRemoved(index);
        List<GalleryChildItem> hidden = hiddenPhotos(gallery);
        // Example: with displayCount 3 and 8 photos, the 5 hidden photos go to index to index+4
        // and the close row to index+5, and one insert notice covers all 6 rows.
        items.addAll(index, hidden);
        items.add(index + hidden.size(), new CloseGalleryButtonItem(gallery));
        adapter.notifyItemRangeInserted(index, hidden.size() + 1);
        adapter.getHelper().galleryOpen = true;
        adapter.getHelper().galleryParent = gallery;
    }

    @Override
    public void onCloseGalleryClick(GalleryParentItem gallery) {
        List<Object> items = adapter.getItems();
        int close = -1;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof CloseGalleryButtonItem && ((CloseGalleryButtonItem) item).parentItem == gallery) {
                close = i;
                break;
            }
        }
        if (close < 0) {
            return;
        }
        List<GalleryChildItem> hidden = hiddenPhotos(gallery);
        // The hidden photos sit just above the close row, so with 5 of them and the close row at
        // 20, rows 15 to 20 go.
        int start = close - hidden.size();
        // Removing from the highest index down keeps the lower indices valid while the loop runs.
        for (int i = close; i >= start; i--) {
            items.remove(i);
        }
        adapter.notifyItemRangeRemoved(start, hidden.size() + 1);
        items.add(start, new GalleryButtonItem(gallery, hidden.size()));
        adapter.notifyItemInserted(start);
        adapter.getHelper().galleryOpen = false;
        int parent = items.indexOf(gallery);
        if (parent >= 0) {
            adapter.recyclerView.scrollToPosition(parent);
        }
    }

    /** The gallery's photos that the body does not show while it is folded. */
    private List<GalleryChildItem> hiddenPhotos(GalleryParentItem gallery) {
        // A gallery with no more photos than displayCount hides none and gives an empty list, so
        // unfolding only swaps the button for a close row.
        int shown = Math.min(adapter.getGalleryHelper().displayCount, gallery.galleryItems.size());
        return gallery.galleryItems.subList(shown, gallery.galleryItems.size());
    }
}
