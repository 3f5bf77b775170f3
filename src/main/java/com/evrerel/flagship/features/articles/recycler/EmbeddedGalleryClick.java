/*
 * Callback pair for embedded galleries; AdapterCallback implements it by editing the article
 * body's item list.
 */
package com.evrerel.flagship.features.articles.recycler;

import com.evrerel.flagship.features.articles.models.GalleryButtonItem;
import com.evrerel.flagship.features.articles.models.GalleryParentItem;

/** Opens (unfolds) and closes an embedded gallery of an article. */
public interface EmbeddedGalleryClick {
    /**
     * button is the open-gallery row that was tapped.
     */
    void onGalleryButtonClick(GalleryButtonItem button, GalleryParentItem gallery);

    void onCloseGalleryClick(GalleryParentItem gallery);
}
