/*
 * Turns the pager into a tap target. Every intercepted touch is fed to a GestureDetector, whose
 * single-tap callback tells the optional PagerOnClickListener. ViewPager's own drag handling never
 * runs, so pages change only through setCurrentItem.
 */
package com.evrerel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager the user can't swipe (pages change by its tabs); a tap on it is reported to its
 * PagerOnClickListener.
 */
public class SwipeDisabledViewPager extends ViewPager {

    /** Told when the pager is tapped. */
    public interface PagerOnClickListener {
        void onPagerClicked();
    }

    private PagerOnClickListener clickListener;
    private final GestureDetector tapDetector;

    public SwipeDisabledViewPager(Context context) {
        this(context, null);
    }

    public SwipeDisabledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onPagerClicked();
                }
                // True marks the tap as handled by the detector.
                return true;
            }
        });
    }

    public void setOnclickListener(PagerOnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Feeding the detector here lets it see touches that go on to child views; returning false
        // never takes them away from the children.
        tapDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super is never called, so ViewPager's swipe handling never runs.
        return tapDetector.onTouchEvent(ev);
    }
}
