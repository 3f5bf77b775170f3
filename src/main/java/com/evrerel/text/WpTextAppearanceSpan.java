/*
 * Reads size, style, colour and font file name from a style resource once, in the constructor,
 * into public fields. The text layout then calls updateMeasureState when measuring and
 * updateDrawState when drawing. Drawing runs the measuring step first, so both see the same size
 * and typeface.
 */
package com.evrerel.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Applies a TextAppearance style to text: size, colour, style and font. The font is read from
 * android:fontFamily as a file name under assets/fonts (see TypefaceCache). A text size passed to
 * the constructor replaces the style's size; colorOverride replaces its colour.
 */
public class WpTextAppearanceSpan extends MetricAffectingSpan {
    // Sorted by attribute id, as obtainStyledAttributes requires.
    private static final int[] ATTRS = {
            android.R.attr.textSize,
            android.R.attr.textStyle,
            android.R.attr.textColor,
            android.R.attr.fontFamily
    };

    public ColorStateList textColor;
    public Integer colorOverride;
    public int textSize;
    public int textStyle;
    public Typeface typeface;

    public WpTextAppearanceSpan(Context context, int styleRes) {
        // -1 means no size override, so the style's size is used.
        this(context, styleRes, -1);
    }

    public WpTextAppearanceSpan(Context context, int styleRes, int textSize) {
        TypedArray a = context.obtainStyledAttributes(styleRes, ATTRS);
        try {
            // Indexes 0 to 3 follow the order of ATTRS. With no size in the style, -1 is stored,
            // and updateMeasureState leaves the paint's size alone for any value of 0 or less.
            this.textSize = textSize >= 0 ? textSize : a.getDimensionPixelSize(0, -1);
            this.textStyle = a.getInt(1, Typeface.NORMAL);
            this.textColor = a.getColorStateList(2);
            String font = a.getString(3);
            // A font that fails to load gives a null typeface, the same as having no fontFamily.
            this.typeface = font != null ? TypefaceCache.getTypeface(context, font) : null;
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        updateMeasureState(tp);
        if (colorOverride != null) {
            tp.setColor(colorOverride);
        } else if (textColor != null) {
            // Picks the colour for the paint's current drawable state, falling back to the list's
            // default colour.
            tp.setColor(textColor.getColorForState(tp.drawableState, textColor.getDefaultColor()));
        }
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        if (textSize > 0) {
            tp.setTextSize(textSize);
        }
        Typeface base = typeface != null ? typeface : tp.getTypeface();
        // With no font and NORMAL style the paint's typeface is left as it is. Otherwise the style
        // is applied over the font, or over the paint's current typeface when there is no font.
        // For example, no font and BOLD gives a bold form of whatever typeface the paint already
        // had.
        if (typeface != null || textStyle != Typeface.NORMAL) {
            tp.setTypeface(Typeface.create(base, textStyle));
        }
    }
}
