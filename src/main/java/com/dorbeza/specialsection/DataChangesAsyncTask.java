/*
 * onPreExecute clears the map and drops the static marker references on the main thread.
 * doInBackground then calls SpecialSectionMapFragment.addMarker for each item of the list given at
 * construction.
 */
package com.dorbeza.specialsection;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Redraws the map's pins for a snapshot of the items: the map is cleared first, then each pin's
 * icon is made off the main thread and the pin is added through the map fragment's handler.
 */
class DataChangesAsyncTask extends AsyncTask<Activity, Void, Void> {
    private final ArrayList items;

    DataChangesAsyncTask(ArrayList items) {
        this.items = items;
    }

    @Override
    protected void onPreExecute() {
        if (SpecialSectionMapFragment.googleMap != null) {
            SpecialSectionMapFragment.googleMap.clear();
            // clear() removed every marker, so references to them are reset along with it.
            SpecialSectionMapFragment.selectedMarker = null;
            SpecialSectionMapFragment.userLocationMarker = null;
        }
    }

    @Override
    protected Void doInBackground(Activity... activities) {
        for (Object item : items) {
            // Stops early when the task is cancelled or the Activity passed to execute is null or
            // finishing; pins already added stay on the map.
            if (isCancelled() || activities[0] == null || activities[0].isFinishing()) {
                break;
            }
            SpecialSectionMapFragment.addMarker((SpecialSectionItem) item);
        }
        return null;
    }
}
