// Stand-in for com.sollario.reader_sdk.component.object.misc.DatePickerSetting of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.misc;

/** A date picked in the archive: its time in milliseconds and whether it means the latest edition. */
public class DatePickerSetting {
    public Long dateTimestamp;
    public boolean latestEdition;

    public DatePickerSetting() {}

    public DatePickerSetting(Long dateTimestamp, boolean latestEdition) {
        this.dateTimestamp = dateTimestamp;
        this.latestEdition = latestEdition;
    }
}
