// Stand-in for com.sollario.reader_sdk.fragment.BaseFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.ReaderManagerInstance;

/**
 * Base of the reader's fragments. In the fragment lifecycle it runs the template methods its
 * subclasses override: onCreate → setupArguments(arguments), doPostOnCreate(restored);
 * onCreateView → the getLayout() layout is inflated as mRootView; onViewCreated → setupViews(root),
 * setupComponents(), doPostOnCreateView(restored); onResume → doOnPostResume(resumedAgain).
 * Without a reader manager onReaderManagerMissing() runs instead of setupArguments.
 */
public abstract class BaseFragment extends Fragment {
    protected View mRootView;
    protected Handler mHandler;
    protected Handler mUIHandler;
    private boolean resumedBefore;

    /** The layout inflated as the fragment's view; 0 for none. */
    public int getLayout() {
        return 0;
    }

    public void setupArguments(Bundle args) {}

    public void doPostOnCreate(boolean restored) {}

    public void setupViews(View rootView) {}

    public void setupComponents() {}

    public void doPostOnCreateView(boolean restored) {}

    /** Runs after onResume; resumedAgain is false on the first resume after creation. */
    public void doOnPostResume(boolean resumedAgain) {}

    public void onReaderManagerMissing() {}

    /** True while the fragment is attached to a live activity. */
    public boolean usable() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler(Looper.getMainLooper());
        mUIHandler = new Handler(Looper.getMainLooper());
        if (ReaderManagerInstance.getInstance() == null) onReaderManagerMissing();
        else setupArguments(getArguments() != null ? getArguments() : new Bundle());
        doPostOnCreate(savedInstanceState != null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = getLayout();
        mRootView = layout != 0 ? inflater.inflate(layout, container, false) : super.onCreateView(inflater, container, savedInstanceState);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        setupViews(view);
        setupComponents();
        doPostOnCreateView(savedInstanceState != null);
    }

    @Override
    public void onResume() {
        super.onResume();
        doOnPostResume(resumedBefore);
        resumedBefore = true;
    }

    @Override
    public void onDestroyView() {
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        if (mUIHandler != null) mUIHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
        mRootView = null;
    }
}
