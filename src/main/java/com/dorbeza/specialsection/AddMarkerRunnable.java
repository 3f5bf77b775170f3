/*
 * Adds one MarkerOptions to the static SpecialSectionMapFragment.googleMap and, when built with
 * selected true, stores the returned Marker in the static selectedMarker.
 */
package com.dorbeza.specialsection;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Adds one pin to the map (on the map fragment's handler thread); the pin of the selected item
 * becomes the selected marker.
 */
class AddMarkerRunnable implements Runnable {
    private final boolean selected;
    private final MarkerOptions markerOptions;

    AddMarkerRunnable(boolean selected, MarkerOptions markerOptions) {
        this.selected = selected;
        this.markerOptions = markerOptions;
    }

    @Override
    public void run() {
        // A null map drops the pin without error.
        if (SpecialSectionMapFragment.googleMap == null) {
            return;
        }
        Marker marker = SpecialSectionMapFragment.googleMap.addMarker(markerOptions);
        if (selected) {
            // A later selected pin replaces the one stored before it.
            SpecialSectionMapFragment.selectedMarker = marker;
        }
    }
}
