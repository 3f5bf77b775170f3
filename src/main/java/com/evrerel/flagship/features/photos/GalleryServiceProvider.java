/*
 * Implemented by a host so the gallery fragments can get their GalleryService from it.
 */
package com.evrerel.flagship.features.photos;

/** A screen that gives the gallery fragments their service. */
public interface GalleryServiceProvider {
    GalleryService getGalleryService();
}
