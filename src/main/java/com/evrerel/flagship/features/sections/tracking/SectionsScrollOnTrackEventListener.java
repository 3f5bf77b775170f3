/*
 * Subclasses implement the single callback, which receives the section string to report.
 */
package com.evrerel.flagship.features.sections.tracking;

/** Told which section to track when the top news pager settles on one (by its tracking info). */
public abstract class SectionsScrollOnTrackEventListener {
    public abstract void onTrackEvent(String section);
}
