/*
 * Carries one special section entry between the list, the map and the item pager. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR ties
 * the two together for Bundle and Intent use. The nested comparators give the sort orders: rank
 * either way, price either way with rank as the tiebreak, and title either way ignoring case. Both
 * title comparators share compareTitles, which handles null titles. clone is a shallow field copy.
 */
package com.dorbeza.specialsection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * One entry of the special section (a restaurant of the guide): its rank, title, address
 * (location), map position, contact details, opening hours, price level (1 to 4, shown as "$"
 * signs) and image. Read from the guide's JSON; passed to the item pager as a parcelable.
 */
public class SpecialSectionItem implements Parcelable, Cloneable {
    public String id;
    public int rank;
    public int position;
    public String title;
    public String location;
    public double latitude;
    public double longitude;
    public String phone;
    public String website;
    public String hours;
    public int price;
    public String imagePath;

    public SpecialSectionItem() {
    }

    /**
     * Must read in the same order and with the same types as writeToParcel writes. A new field has
     * to go in at the same place in both, or every later field is read misaligned.
     */
    protected SpecialSectionItem(Parcel in) {
        id = in.readString();
        rank = in.readInt();
        position = in.readInt();
        title = in.readString();
        location = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        phone = in.readString();
        website = in.readString();
        hours = in.readString();
        price = in.readInt();
        imagePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(rank);
        dest.writeInt(position);
        dest.writeString(title);
        dest.writeString(location);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(phone);
        dest.writeString(website);
        dest.writeString(hours);
        dest.writeInt(price);
        dest.writeString(imagePath);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields one by one. Strings are immutable, so the copy can
        // reassign its fields without touching the original.
        return super.clone();
    }

    public static final Creator<SpecialSectionItem> CREATOR = new Creator<SpecialSectionItem>() {
        @Override
        public SpecialSectionItem createFromParcel(Parcel in) {
            return new SpecialSectionItem(in);
        }

        @Override
        public SpecialSectionItem[] newArray(int size) {
            return new SpecialSectionItem[size];
        }
    };

    /**
     * A null title is treated as the empty string. Untitled items therefore come before every
     * titled one from A to Z and after them from Z to A. For example, null against "Bar" compares
     * "" with "Bar" and gives a negative result.
     */
    private static int compareTitles(SpecialSectionItem a, SpecialSectionItem b) {
        String x = a.title != null ? a.title : "";
        String y = b.title != null ? b.title : "";
        return x.compareToIgnoreCase(y);
    }

    /** Rank 1 first. */
    public static class RankComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem a, SpecialSectionItem b) {
            // Integer.compare is used rather than subtraction, so extreme rank values cannot
            // overflow into the wrong sign.
            return Integer.compare(a.rank, b.rank);
        }
    }

    /** Highest rank number first (the guide's countdown). */
    public static class RankInverseComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem a, SpecialSectionItem b) {
            // The arguments are swapped: ranks 3 and 7 put 7 first.
            return Integer.compare(b.rank, a.rank);
        }
    }

    /** Cheapest first; equal prices by rank. */
    public static class PriceComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem a, SpecialSectionItem b) {
            int byPrice = Integer.compare(a.price, b.price);
            // For example, two items at price 2 with ranks 5 and 1 put rank 1 first.
            return byPrice != 0 ? byPrice : Integer.compare(a.rank, b.rank);
        }
    }

    /** Dearest first; equal prices by rank. */
    public static class PriceInverseComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem a, SpecialSectionItem b) {
            int byPrice = Integer.compare(b.price, a.price);
            // Only the price is reversed; ties still go lowest rank first, as in PriceComparator.
            return byPrice != 0 ? byPrice : Integer.compare(a.rank, b.rank);
        }
    }

    /** By title from A to Z, ignoring case. */
    public static class NameLexicographicComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem a, SpecialSectionItem b) {
            return compareTitles(a, b);
        }
    }

    /** By title from Z to A, ignoring case. */
    public static class NameInverseLexicographicComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem a, SpecialSectionItem b) {
            // Swapping the arguments reverses the whole order, null titles included.
            return compareTitles(b, a);
        }
    }
}
