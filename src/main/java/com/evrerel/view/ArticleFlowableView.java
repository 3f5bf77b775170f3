/*
 * Lays out two children in one row by hand. onMeasure splits the content width into a side column
 * half as wide and a text column, and onLayout places them with the gap between. The side view
 * comes from the public field; this class never adds it as a child. Its column width is reserved
 * whenever the field is set.
 */
package com.evrerel.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.view.selection.SelectableTextView;

/**
 * Side media with text beside it: squaredContentView takes half the width on the left (or the
 * right, with setSideOnRight) and textView fills the rest. The row is as tall as the taller of the
 * two; with setMeasureSideView(false) only the text is measured, which tells how much text fits
 * beside the media.
 */
public class ArticleFlowableView extends ViewGroup {
    public View squaredContentView;
    public final SelectableTextView textView;
    private boolean measureSideView = true;
    private boolean sideOnRight;
    /**
     * Horizontal space between the side column and the text; applied only when a side column
     * exists.
     */
    private final int gap;

    public ArticleFlowableView(Context context) {
        super(context);
        gap = getResources().getDimensionPixelSize(R.dimen.article_flowable_gap);
        textView = new SelectableTextView(context);
        textView.setGravity(Gravity.TOP | Gravity.START);
        // The text view is the only child this class adds.
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMeasureSideView(boolean measureSideView) {
        this.measureSideView = measureSideView;
    }

    public void setSideOnRight(boolean sideOnRight) {
        if (this.sideOnRight != sideOnRight) {
            this.sideOnRight = sideOnRight;
            requestLayout();
        }
    }

    private int sideWidth(int width) {
        // Half the width inside the padding, rounded down, or 0 with no side view. For example,
        // width 720 with 16 padding on each side gives (720 - 32) / 2 = 344.
        return squaredContentView == null ? 0 : (width - getPaddingLeft() - getPaddingRight()) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int side = sideWidth(width);
        // The text gets what remains. With the numbers above and a gap of 24, that is 720 - 32 -
        // 344 - 24 = 320; narrow widths are clamped at 0.
        int textWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight() - side - (side > 0 ? gap : 0));
        // Exact width and unbounded height, so the text reports the full height of all its lines.
        textView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = textView.getMeasuredHeight();
        // With measureSideView false the side view is not measured, and the row height is the
        // text's alone.
        if (measureSideView && squaredContentView != null && squaredContentView.getVisibility() != GONE) {
            squaredContentView.measure(MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, squaredContentView.getMeasuredHeight());
        }
        // The width is taken from the spec size whatever its mode.
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int side = sideWidth(r - l);
        int textLeft = left;
        if (squaredContentView != null && squaredContentView.getVisibility() != GONE) {
            // On the right, the column sits against the right padding and the text keeps the left
            // edge.
            int sideLeft = sideOnRight ? r - l - getPaddingRight() - side : left;
            squaredContentView.layout(sideLeft, top, sideLeft + side, top + squaredContentView.getMeasuredHeight());
            if (!sideOnRight) {
                // On the left, the text starts after the column and the gap.
                textLeft = left + side + gap;
            }
        }
        textView.layout(textLeft, top, textLeft + textView.getMeasuredWidth(), top + textView.getMeasuredHeight());
    }
}
