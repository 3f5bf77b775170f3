/*
 * Hands each change of the date picker to PSArchiveActivity, where DialogButtonListener later
 * reads it.
 */
package com.sollario.psreadersdk.activity.archive;

import android.widget.DatePicker;

/**
 * Follows the archive's date picker; the action says for what: 0 keeps the picked year, month
 * and day on the archive screen until the dialog's OK applies them.
 */
public class TabTouchListener implements DatePicker.OnDateChangedListener {

    private final PSArchiveActivity activity;
    private final int action;

    public TabTouchListener(PSArchiveActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        switch (action) {
            case 0:
                // selectedIndex takes the year, lastIndex the month as DatePicker gives it (0 for
                // January) and pageIndex the day. Calendar.set expects the same zero-based month,
                // so day 5 of the third month is stored as month 2, day 5.
                activity.selectedIndex = year;
                activity.lastIndex = monthOfYear;
                activity.pageIndex = dayOfMonth;
                break;
            default:
                throw new IllegalStateException("Unknown date action " + action);
        }
    }
}
