/*
 * Parcelable record of three ints, written and read in one fixed order so that the saved pager and
 * body scroll positions survive a state restore.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.os.Parcel;
import android.os.Parcelable;

/** Where the reader was: the page of the pager and, in its body, the first row and how far it was scrolled. */
public class ArticleViewState implements Parcelable {
    public final int articlePosition;
    public final int bodyItemPosition;
    public final int bodyItemOffset;

    public ArticleViewState() {
        // The default state is the first page, scrolled to its top.
        this(0, 0, 0);
    }

    public ArticleViewState(int articlePosition, int bodyItemPosition, int bodyItemOffset) {
        this.articlePosition = articlePosition;
        this.bodyItemPosition = bodyItemPosition;
        this.bodyItemOffset = bodyItemOffset;
    }

    protected ArticleViewState(Parcel in) {
        // Java evaluates arguments left to right, so the reads follow the order writeToParcel
        // uses; reordering either side would swap the values.
        this(in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(articlePosition);
        dest.writeInt(bodyItemPosition);
        dest.writeInt(bodyItemOffset);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    public static final Creator<ArticleViewState> CREATOR = new Creator<ArticleViewState>() {
        @Override
        public ArticleViewState createFromParcel(Parcel in) {
            return new ArticleViewState(in);
        }

        @Override
        public ArticleViewState[] newArray(int size) {
            return new ArticleViewState[size];
        }
    };
}
