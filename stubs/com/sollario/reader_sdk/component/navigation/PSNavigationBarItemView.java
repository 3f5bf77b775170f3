// Stand-in for com.sollario.reader_sdk.component.navigation.PSNavigationBarItemView of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/** One item of a navigation bar: a view inflated from getLayout() whose content view shows the item. */
public abstract class PSNavigationBarItemView extends FrameLayout {
    public View mRootView;
    /** The view the bar lays out for this item (the item view itself). */
    public View parentView;

    public PSNavigationBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parentView = this;
        init(context);
    }

    public abstract int getLayout();

    /** Inflates the item's layout. */
    protected void init(Context context) {
        int layout = getLayout();
        mRootView = layout != 0 ? LayoutInflater.from(context).inflate(layout, this, true) : this;
    }

    /** The view that shows the item's label or image. */
    public View getContentView() {
        return mRootView instanceof FrameLayout && ((FrameLayout) mRootView).getChildCount() > 0 && mRootView == this
                ? getChildAt(0) : mRootView;
    }

    public View getParentView() {
        return parentView;
    }
}
