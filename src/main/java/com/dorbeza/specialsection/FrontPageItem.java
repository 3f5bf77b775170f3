/*
 * Parcelable pair of a SectionItem and its front-page position. getId and getSectionId both return
 * the section's id as a string, and the parcel code writes and reads the section first and the
 * position second.
 */
package com.dorbeza.specialsection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a special-section page shows: a section at a position of the front page. Its id is the
 * section's id (e.g. "1000004" for the saved restaurants).
 */
public class FrontPageItem implements Parcelable {
    public final SectionItem section;
    public final int position;

    public FrontPageItem(SectionItem section) {
        // Without a position, the item sits at 0.
        this(section, 0);
    }

    public FrontPageItem(SectionItem section, int position) {
        this.section = section;
        this.position = position;
    }

    protected FrontPageItem(Parcel in) {
        // Reads in the same order writeToParcel writes, section then position; changing one order
        // without the other corrupts the unparcelled item.
        section = in.readParcelable(SectionItem.class.getClassLoader());
        position = in.readInt();
    }

    public String getId() {
        return getSectionId();
    }

    public String getSectionId() {
        // Needs a non-null section, and the id is read again on every call, not cached.
        return String.valueOf(section.id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(section, flags);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FrontPageItem> CREATOR = new Creator<FrontPageItem>() {
        @Override
        public FrontPageItem createFromParcel(Parcel in) {
            return new FrontPageItem(in);
        }

        @Override
        public FrontPageItem[] newArray(int size) {
            return new FrontPageItem[size];
        }
    };
}
