// Stand-in for com.sollario.reader_sdk.component.object.misc.DatePickerSetting of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.misc;

/** A date picked in the archive: its time in milliseconds and the latest edition when it was picked. */
public class DatePickerSetting {
    public Long dateTimestamp;
    public com.sollario.reader_sdk.component.object.content.ReaderEdition latestEdition;

    public DatePickerSetting() {}

    public DatePickerSetting(Long dateTimestamp, com.sollario.reader_sdk.component.object.content.ReaderEdition latestEdition) {
        this.dateTimestamp = dateTimestamp;
        this.latestEdition = latestEdition;
    }
}
