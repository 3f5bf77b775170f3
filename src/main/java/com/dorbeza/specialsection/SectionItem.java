/*
 * Holds a front-page section's id and title. It is Parcelable, so it can pass through Bundles and
 * Intents.
 */
package com.dorbeza.specialsection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A section of the special section's front page: its id and title.
 */
public class SectionItem implements Parcelable {
    public int id;
    public String title;

    public SectionItem() {
    }

    /**
     * The fields are read in the same order writeToParcel writes them, id and then title, so a new
     * field must be added at the same position in both.
     */
    protected SectionItem(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up CREATOR by name to rebuild a SectionItem, or an array of them, from a
     * Parcel.
     */
    public static final Creator<SectionItem> CREATOR = new Creator<SectionItem>() {
        @Override
        public SectionItem createFromParcel(Parcel in) {
            return new SectionItem(in);
        }

        @Override
        public SectionItem[] newArray(int size) {
            return new SectionItem[size];
        }
    };
}
