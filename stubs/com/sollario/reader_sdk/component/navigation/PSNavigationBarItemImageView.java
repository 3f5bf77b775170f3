// Stand-in for com.sollario.reader_sdk.component.navigation.PSNavigationBarItemImageView of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.navigation;

import android.content.Context;
import android.util.AttributeSet;

import com.sollario.reader_sdk.R;

/** A navigation bar item that shows an image (its content view is an ImageView). */
public class PSNavigationBarItemImageView extends PSNavigationBarItemView {
    public PSNavigationBarItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayout() {
        return R.layout.ps_navigation_item_image;
    }
}
