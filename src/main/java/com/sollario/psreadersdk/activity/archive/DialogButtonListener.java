/*
 * Works with the archive's TabTouchListener, which records the picker's year, month and day on the
 * activity; this listener turns them into the activity's calendar and reloads.
 */
package com.sollario.psreadersdk.activity.archive;

import android.content.DialogInterface;

/**
 * Buttons of the archive's date dialog; the action says which: 0 clears the date (back to
 * today), 1 applies the picked date. Either way the archive reloads from that date.
 */
public class DialogButtonListener implements DialogInterface.OnClickListener {

    private final PSArchiveActivity activity;
    private final int action;

    public DialogButtonListener(PSArchiveActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                // Clearing sets the calendar to the current time.
                activity.calendar.setTimeInMillis(System.currentTimeMillis());
                break;
            case 1:
                // All three parts must have been picked; if any is still -1, the calendar keeps
                // its value and the reload still happens.
                if (activity.selectedIndex != -1 && activity.lastIndex != -1 && activity.pageIndex != -1) {
                    activity.calendar.set(activity.selectedIndex, activity.lastIndex, activity.pageIndex);
                }
                break;
            default:
                throw new IllegalStateException("Unknown dialog action " + action);
        }
        activity.selectedDate = null;
        activity.loadPublication(activity.uniqueId);
    }
}
