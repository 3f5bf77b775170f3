/*
 * Sets up a map that has become ready, working through the map fragment's static fields. It stores
 * the map, installs marker click handling, turns on the location layer when location is on, and
 * then draws the pins by passing the current items to refreshItems.
 */
package com.dorbeza.specialsection;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * When the map is ready: keeps it, handles marker clicks, shows the device location when location
 * is on, and puts the guide's items on it as pins (from the loaded section when the page has not
 * handed any over yet).
 */
class MapReadyCallback implements OnMapReadyCallback {

    @Override
    public void onMapReady(GoogleMap map) {
        SpecialSectionMapFragment.googleMap = map;
        map.setOnMarkerClickListener(new MarkerClickListener());
        if (SpecialSectionLocationManager.getInstance().locationEnabled) {
            // If setMyLocationEnabled throws a SecurityException, the exception is swallowed and
            // the location layer simply stays off.
            try {
                map.setMyLocationEnabled(true);
            } catch (SecurityException ignore) {
            }
        }
        ThirdPartyContentManager content = ThirdPartyContentManager.instance;
        // Items are copied from the loaded section only when the fragment has none yet, so items
        // the page handed over are kept and this call never adds them twice.
        if (SpecialSectionMapFragment.items.isEmpty() && content != null && content.section != null
                && content.section.items != null) {
            SpecialSectionMapFragment.items.addAll(content.section.items);
        }
        SpecialSectionMapFragment.refreshItems(SpecialSectionMapFragment.items);
    }
}
