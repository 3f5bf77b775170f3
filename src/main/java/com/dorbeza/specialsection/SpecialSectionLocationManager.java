/*
 * Made lazily as one instance for the whole process. getInstance is synchronized, so two threads
 * asking at once get the same instance. Callers write and read its two public fields directly,
 * with no synchronization.
 */
package com.dorbeza.specialsection;

import android.location.Location;

/**
 * The device location the special section measures distances from, shared by its list and map:
 * the last fix (a location at 0,0 until the first one comes) and whether location is on (the
 * permission is granted and a location provider is enabled).
 */
public class SpecialSectionLocationManager {
    private static SpecialSectionLocationManager instance;

    public Location currentLocation = new Location("");
    public boolean locationEnabled;

    public static synchronized SpecialSectionLocationManager getInstance() {
        if (instance == null) {
            instance = new SpecialSectionLocationManager();
        }
        return instance;
    }
}
