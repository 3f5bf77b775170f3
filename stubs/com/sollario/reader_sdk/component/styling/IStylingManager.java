// Stand-in for com.sollario.reader_sdk.component.styling.IStylingManager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.styling;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/** Named colours and fonts of the reader, applied to views. */
public interface IStylingManager {
    /** The colour set for the name, else the default. */
    int getColor(String name, int defaultColour);

    /** The named colour, or 0 when there is none. */
    default int getColor(String name) { return getColor(name, 0); }

    void setColor(String name, int colour);

    Typeface getFont(String name);

    void applyBackgroundColor(View view, String name);

    void applyBackgroundColor(View view, String name, int defaultColour);

    void applyTextColor(TextView view, String name);

    void applyTextColor(TextView view, String name, int defaultColour);

    void applyImageTint(View view, String name);

    void applyImageTint(View view, String name, int defaultColour);

    /** Tints with the colour named for the item ("name_itemName"), else the named one, else the default. */
    default void applyImageTint(View view, String name, String itemName, int defaultColour) {
        int colour = itemName != null ? getColor(name + "_" + itemName, 0) : 0;
        if (colour != 0) setViewTint(view, colour);
        else applyImageTint(view, name, defaultColour);
    }

    void setViewTint(View view, int colour);

    /** Applies what needs the config (the night-mode colours) once it is loaded. */
    void postInitSetup();
}
