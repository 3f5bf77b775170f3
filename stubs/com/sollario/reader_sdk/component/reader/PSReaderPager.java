// Stand-in for com.sollario.reader_sdk.component.reader.PSReaderPager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.reader;

import android.content.Context;
import android.util.AttributeSet;

import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** The reader's pager: one page group per position. Swiping between pages can be turned off. */
public class PSReaderPager extends ViewPager {
    private boolean swipeEnabled = true;

    public PSReaderPager(Context context) {
        super(context);
    }

    public PSReaderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enablePageSwipe(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }
}
