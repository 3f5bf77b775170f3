// Stand-in for com.sollario.reader_sdk.component.menu.PSMenuView of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.sollario.reader_sdk.R;

/** The side menu's content: a view inflated from getLayout(). */
public class PSMenuView extends FrameLayout {
    public PSMenuView(Context context) {
        this(context, null);
    }

    public PSMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayout(), this, true);
    }

    public int getLayout() {
        return R.layout.ps_menu_view;
    }
}
