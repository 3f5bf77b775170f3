/*
 * A singleton created with the class. searchViewLoaded adds one to a counter and logs the new
 * total.
 */
package com.dorbeza.mainapp;

import android.util.Log;

/**
 * The app's screen tracker for the search screen: counts the times search results were shown and
 * logs each (no analytics SDK is wired in here).
 */
public final class MainLATTrackerImpl {
    private static final MainLATTrackerImpl INSTANCE = new MainLATTrackerImpl();

    /**
     * Counts from process start; the shown code never resets or saves it.
     */
    private int searchViews;

    private MainLATTrackerImpl() {
    }

    public static MainLATTrackerImpl getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized, so two calls at once cannot lose an increment.
     */
    public synchronized void searchViewLoaded() {
        searchViews++;
        Log.i("MainLATTracker", "search view " + searchViews);
    }
}
