package com.evrerel.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Gives text the look of a text appearance style: its size, colour, style (bold/italic) and font
 * family. textColor can be replaced after the style is read; a size given to the constructor wins
 * over the style's.
 */
public class WpTextAppearanceSpan extends MetricAffectingSpan {
    private static final int[] ATTRS = {
            android.R.attr.textSize, android.R.attr.textStyle, android.R.attr.textColor, android.R.attr.fontFamily};

    public ColorStateList textColor;
    public final int textSize;
    public final int textStyle;
    public final Typeface typeface;

    public WpTextAppearanceSpan(Context context, int styleRes) {
        this(context, styleRes, -1);
    }

    public WpTextAppearanceSpan(Context context, int styleRes, int textSize) {
        TypedArray a = context.obtainStyledAttributes(styleRes, ATTRS);
        try {
            this.textSize = textSize >= 0 ? textSize : a.getDimensionPixelSize(0, -1);
            this.textStyle = a.getInt(1, Typeface.NORMAL);
            this.textColor = a.getColorStateList(2);
            String family = a.getString(3);
            this.typeface = family == null ? null : Typeface.create(family, textStyle);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        updateMeasureState(paint);
        if (textColor != null) {
            paint.setColor(textColor.getColorForState(paint.drawableState, textColor.getDefaultColor()));
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        if (textSize > 0) {
            paint.setTextSize(textSize);
        }
        Typeface base = typeface != null ? typeface : paint.getTypeface();
        int style = textStyle | (base == null ? Typeface.NORMAL : base.getStyle() & ~Typeface.BOLD_ITALIC);
        Typeface styled = Typeface.create(base, style);
        int fake = style & ~styled.getStyle();
        paint.setFakeBoldText((fake & Typeface.BOLD) != 0);
        paint.setTextSkewX((fake & Typeface.ITALIC) != 0 ? -0.25f : 0f);
        paint.setTypeface(styled);
    }
}
