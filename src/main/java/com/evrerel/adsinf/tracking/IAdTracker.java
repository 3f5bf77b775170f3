package com.evrerel.adsinf.tracking;

/**
 * Analytics of the ads a banner shows, handed to the banner by its builder.
 */
public interface IAdTracker {
}
