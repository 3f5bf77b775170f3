// Stand-in for com.sollario.reader_sdk.activity.FragmentHolderActivity of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.R;

/**
 * Shows one fragment: the class named by the EXTRA_FRAGMENT_CLASS extra, with the intent's extras
 * as its arguments.
 */
public class FragmentHolderActivity extends BaseToolbarActivity {
    public static final String EXTRA_FRAGMENT_CLASS = "fragmentClass";

    @Override
    public int getLayout() {
        return R.layout.ps_activity_reader;
    }

    @Override
    public void loadContent() {
        Bundle extras = getIntent().getExtras();
        String className = extras != null ? extras.getString(EXTRA_FRAGMENT_CLASS) : null;
        if (className == null || getSupportFragmentManager().findFragmentById(R.id.reader_fragment_target) != null) return;
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
        fragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction().replace(R.id.reader_fragment_target, fragment).commit();
    }
}
