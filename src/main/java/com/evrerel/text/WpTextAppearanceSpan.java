package com.evrerel.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

/**
 * Styles text with a text appearance style resource (size, colour, typeface); the colour and the
 * size can be set per use in place of the style's.
 */
public class WpTextAppearanceSpan extends TextAppearanceSpan {

    /** Colour drawn in place of the style's text colour, when set. */
    public ColorStateList textColor;

    /** Text size in pixels in place of the style's, or 0 to keep the style's. */
    private final int textSize;

    public WpTextAppearanceSpan(Context context, int appearance) {
        this(context, appearance, 0);
    }

    public WpTextAppearanceSpan(Context context, int appearance, int textSize) {
        super(context, appearance);
        this.textSize = textSize;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (textColor != null) {
            ds.setColor(textColor.getColorForState(ds.drawableState, textColor.getDefaultColor()));
        }
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        super.updateMeasureState(ds);
        if (textSize > 0) {
            ds.setTextSize(textSize);
        }
    }
}
