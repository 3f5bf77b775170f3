/*
 * A cell's label, read from the feed by Gson and also passed between Android components as a
 * Parcelable. writeToParcel and CREATOR must handle the same fields in the same order: three
 * strings, three enum names, two colour strings and an int for the arrow flag. Enums travel by
 * name, and a null enum stays null.
 */
package com.evrerel.flagship.features.sections.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The label (kicker) above a cell: texts, where it leads, alignment, style and colours. */
public class Label implements Serializable, Parcelable {
    @SerializedName("text")
    private String text;
    @SerializedName("secondary_text")
    private String secondaryText;
    @SerializedName("url")
    private String url;
    @SerializedName("alignment")
    private Alignment alignment;
    @SerializedName("style")
    private LabelStyle style;
    @SerializedName("secondary_style")
    private LabelStyle secondaryStyle;
    @SerializedName("background_color")
    private String backgroundColor;
    @SerializedName("text_color")
    private String textColor;
    /**
     * An absent value reads as false, so the arrow is visible only when the feed sends true.
     */
    @SerializedName("arrow_visible")
    private boolean arrowVisible;

    public Label() {
    }

    public Label(String text, String secondaryText, String url, Alignment alignment) {
        this.text = text;
        this.secondaryText = secondaryText;
        this.url = url;
        this.alignment = alignment;
    }

    public String getText() {
        return text;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public String getUrl() {
        return url;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    /** The label style; a label without one is drawn as a label bar. */
    public LabelStyle getStyle() {
        return style != null ? style : LabelStyle.LABEL_BAR;
    }

    public LabelStyle getSecondaryStyle() {
        return secondaryStyle;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public boolean isArrowVisible() {
        return arrowVisible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(secondaryText);
        dest.writeString(url);
        dest.writeString(alignment != null ? alignment.name() : null);
        // Writes the raw field rather than getStyle(), so a missing style is still null after the
        // round trip and still comes out as LABEL_BAR through the getter.
        dest.writeString(style != null ? style.name() : null);
        dest.writeString(secondaryStyle != null ? secondaryStyle.name() : null);
        dest.writeString(backgroundColor);
        dest.writeString(textColor);
        // Written as 1 or 0 and read back with any non-zero value taken as true.
        dest.writeInt(arrowVisible ? 1 : 0);
    }

    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            // The constructor consumes the first three strings in the order they were written.
            // Alignment is passed as null here and then set just below from the fourth string.
            Label label = new Label(in.readString(), in.readString(), in.readString(), null);
            String alignment = in.readString();
            // valueOf needs the exact constant name, which writeToParcel supplies through name().
            label.alignment = alignment != null ? Alignment.valueOf(alignment) : null;
            String style = in.readString();
            label.style = style != null ? LabelStyle.valueOf(style) : null;
            String secondaryStyle = in.readString();
            label.secondaryStyle = secondaryStyle != null ? LabelStyle.valueOf(secondaryStyle) : null;
            label.backgroundColor = in.readString();
            label.textColor = in.readString();
            label.arrowVisible = in.readInt() != 0;
            return label;
        }

        @Override
        public Label[] newArray(int size) {
            // The new array starts filled with nulls, as every Java object array does.
            return new Label[size];
        }
    };
}
