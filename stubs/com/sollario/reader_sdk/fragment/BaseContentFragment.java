// Stand-in for com.sollario.reader_sdk.fragment.BaseContentFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollario.reader_sdk.component.object.content.IContent;

/**
 * A content fragment whose content may need decrypting before it is shown: loadContent runs
 * decrypt() and then loadCompleted() when that succeeds.
 */
public abstract class BaseContentFragment<T extends IContent> extends ActionContentFragment<T> {
    /** The screen orientation the fragment is laid out for (updated on configuration changes). */
    public int mCurrentOrientation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentOrientation = getResources().getConfiguration().orientation;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCurrentOrientation = newConfig.orientation;
    }

    /** Makes the content readable; true when it can be shown. Plain content needs nothing. */
    public boolean decrypt() {
        return true;
    }

    @Override
    public void loadContent() {
        if (mContent != null && decrypt()) loadCompleted();
    }
}
