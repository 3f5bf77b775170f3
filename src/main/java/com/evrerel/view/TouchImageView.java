/*
 * Zooms a photo by pinching. The scale gesture updates a running scale, clamped to 1 to MAX_SCALE,
 * and a zoom matrix around the pinch point. applyZoom then shows either the plain fitted picture
 * at 1x or the fitted picture with the zoom matrix on top. While zoomed the view claims touches
 * from its parents; at 1x it lets them through, except multi-finger ones.
 */
package com.evrerel.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A gallery photo that the reader can pinch to zoom (1x to 4x, around the pinch point); at 1x it
 * leaves touches to the pager so that photos can be swiped.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The product is clamped: at scale 3.5 a factor of 1.5 would give 5.25 and is held
                // to 4; at scale 1 a factor of 0.8 is held to 1.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // The matrix is scaled by the ratio actually applied, not the raw gesture factor,
                // so it stays in step with scale; going from 3.5 to 4 gives about 1.14.
                float factor = newScale / scale;
                scale = newScale;
                // Scaling about the focus keeps the point between the fingers fixed on screen.
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                if (scale == 1f) {
                    // Back at 1x any leftover offset is dropped, so the picture returns exactly to
                    // its fitted place.
                    zoom.reset();
                }
                applyZoom();
                return true;
            }
        });
    }

    public float getCurrentZoom() {
        return scale;
    }

    private void applyZoom() {
        if (scale == 1f) {
            setScaleType(ScaleType.FIT_CENTER);
        } else {
            Matrix matrix = new Matrix();
            // the fitted picture, then the zoom on top of it
            if (getDrawable() != null) {
                // Maps the picture's intrinsic bounds, centred, into the padded content area,
                // which rebuilds the fitted view that the zoom is applied to.
                matrix.setRectToRect(
                        new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
                        new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                                getHeight() - getPaddingTop() - getPaddingBottom()),
                        Matrix.ScaleToFit.CENTER);
            }
            // postConcat applies the zoom after the fit, in view coordinates, the same space as
            // the pinch focus.
            matrix.postConcat(zoom);
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (scale > 1f) {
            // While zoomed the parent, such as a pager, may not intercept, so it cannot take the
            // gesture to swipe to another photo.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        // Claiming multi-pointer events keeps a pinch that is starting here; one-finger touches
        // get only the default handling.
        return super.onTouchEvent(event) || event.getPointerCount() > 1;
    }
}
