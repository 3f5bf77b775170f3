// Stand-in for the tab strip of the e-newspaper reader engine's page browsers (vendor library, not
// served), which the engine places in Material's tabs package; only its text size is set here.
package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A tab strip whose tab titles can be given one text size (in sp). */
public class CustomTabLayout extends TabLayout {
    private float textSize;

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the tabs' title size in sp (now and for tabs added later). */
    public void setTabTextSize(int sizeSp) {
        textSize = sizeSp;
        for (int i = 0; i < getTabCount(); i++) applyTextSize(getTabAt(i));
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        applyTextSize(tab);
    }

    private void applyTextSize(Tab tab) {
        if (tab == null || textSize <= 0) return;
        View view = tab.getCustomView() != null ? tab.getCustomView() : tab.view;
        applyTextSize(view);
    }

    private void applyTextSize(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) applyTextSize(group.getChildAt(i));
        }
    }
}
