// Stand-in for the web view of the e-newspaper reader engine's article pages (vendor library, not served); the engine's class name is not known.
package com.sollario.reader_sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A web view for article pages: vertical scrolling and touches can be blocked (paged articles), and
 * a callback hears every scroll.
 */
public class PSWebView extends WebView {
    /** Told of each scroll position. */
    public interface OnRecalculatedScrollCallback {
        void onScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY);

        /** The content's horizontal scroll range changed (e.g. the page laid out its columns). */
        default void onRecalculatedScroll(int range) {}
    }

    private boolean disableVerticalScroll;
    private boolean blockTouch;
    private OnRecalculatedScrollCallback scrollCallback;
    private int scrollRange = -1;

    public PSWebView(Context context) {
        super(context);
    }

    public PSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableVerticalScroll(boolean disable) { disableVerticalScroll = disable; }
    public void setShouldBlockTouch(boolean block) { blockTouch = block; }
    public void setOnRecalculatedScrollCallback(OnRecalculatedScrollCallback callback) { scrollCallback = callback; }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, disableVerticalScroll ? 0 : y);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallback != null) scrollCallback.onScroll(l, t, oldl, oldt);
        checkScrollRange();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        checkScrollRange();
    }

    /** Tells the callback when the horizontal scroll range has changed. */
    public void checkScrollRange() {
        int range = computeHorizontalScrollRange();
        if (range != scrollRange) {
            scrollRange = range;
            if (scrollCallback != null) scrollCallback.onRecalculatedScroll(range);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !blockTouch && super.onTouchEvent(event);
    }
}
