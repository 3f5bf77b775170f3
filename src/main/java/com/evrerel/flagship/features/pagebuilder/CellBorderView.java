/*
 * Draws a cell's border as a filled rectangle. In bottom mode it is a strip of the border's
 * thickness along the bottom edge; otherwise it is a vertical strip centred in the view. Thickness
 * and colour are read from borderStyle at each measure and draw, and bottomBorder decides both the
 * height and the shape.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evrerel.flagship.features.sections.model.BorderStyle;

/**
 * A border line between cells: along the bottom (in the style's colour and thickness) or, as a
 * standalone border, a vertical line through the middle. Without a style it is one light grey dp.
 */
public class CellBorderView extends View {
    public boolean bottomBorder;
    public BorderStyle borderStyle;
    private final Paint paint = new Paint();

    public CellBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int thickness() {
        float density = getResources().getDisplayMetrics().density;
        // A missing style or a thickness of 0 or less falls back to 1 dp. At density 2.5, a 3 dp
        // style gives round(7.5) = 8 px.
        int dp = borderStyle != null && borderStyle.getThickness() > 0 ? borderStyle.getThickness() : 1;
        // The line is never under one pixel, whatever the density.
        return Math.max(1, Math.round(dp * density));
    }

    private int color() {
        if (borderStyle != null && !TextUtils.isEmpty(borderStyle.getColor())) {
            try {
                return Color.parseColor(borderStyle.getColor());
            } catch (IllegalArgumentException ignored) {
                // a colour the feed can't give falls back to the default
            }
        }
        return Color.LTGRAY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An exact height from the parent is kept; any other mode falls back to the line's
        // thickness.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : thickness();
        // A bottom border ignores the parent's height and is exactly one line thick, so the drawn
        // strip fills the whole view.
        setMeasuredDimension(width, bottomBorder ? thickness() : height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color());
        int t = thickness();
        if (bottomBorder) {
            canvas.drawRect(0, getHeight() - t, getWidth(), getHeight(), paint);
        } else {
            // Centring: in a view 10 px wide with a 2 px line, x = 4, and the strip covers 4 to 6.
            int x = (getWidth() - t) / 2;
            canvas.drawRect(x, 0, x + t, getHeight(), paint);
        }
    }
}
