// Stand-in for com.sollario.reader_sdk.activity.TabbedToolbarActivity of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.activity;

import com.google.android.material.tabs.TabLayout;
import com.sollario.reader_sdk.R;

/** A reader activity with tabs (ps_tabs) under its toolbar; it listens to tab selection. */
public abstract class TabbedToolbarActivity extends CustomToolbarActivity implements TabLayout.OnTabSelectedListener {
    public TabLayout mTabLayout;

    @Override
    public void setupViews() {
        super.setupViews();
        mTabLayout = findViewById(R.id.ps_tabs);
        if (mTabLayout != null) mTabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {}

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}
}
