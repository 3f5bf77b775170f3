// Stand-in for com.sollario.reader_sdk.fragment.BaseFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
    /** Fonts subclasses apply to their texts (null keeps the layout's font). */
    public Typeface mPrimaryFont;
    public Typeface mSecondaryFont;
    /** The fragment's view (its layout's root). */
    public ViewGroup mRootView;
    /** True until the fragment's content has been loaded the first time. */
    public boolean mIsFirstLoad = true;
    public Handler mHandler;
    public Handler mUIHandler;
    private boolean resumedBefore;
    private boolean showClose = true;
    private boolean showTabs = true;
    private boolean manualLoad;
    private boolean modeApplied;
    private int browserMode;
    private Object listener;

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

    /** The layout's top bar (ps_topBar), bottom bar (ps_bottomBar) and close button (ps_closeButton), if any. */
    public View getTopBar() { return find(com.sollario.reader_sdk.R.id.ps_topBar); }
    public View getBottomBar() { return find(com.sollario.reader_sdk.R.id.ps_bottomBar); }
    // The close button is an ImageView and the flag a boxed Boolean, as screens built on this one
    // keep a closeButton view and a showClose flag of their own under those names.
    public ImageView getCloseButton() {
        View close = find(com.sollario.reader_sdk.R.id.ps_closeButton);
        return close instanceof ImageView ? (ImageView) close : null;
    }

    private View find(int id) {
        return mRootView != null ? mRootView.findViewById(id) : null;
    }

    /** Whether the close button shows; it closes the screen. */
    public Boolean getShowClose() { return showClose; }
    public void setShowClose(Boolean show) {
        showClose = show != null && show;
        View close = getCloseButton();
        if (close != null) close.setVisibility(showClose ? View.VISIBLE : View.GONE);
    }

    /** Whether the tabs (ps_tabs) show. */
    public void setShowTabs(boolean show) {
        showTabs = show;
        View tabs = find(com.sollario.reader_sdk.R.id.ps_tabs);
        if (tabs != null) tabs.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean getShowTabs() { return showTabs; }

    /** With manual load the content loads only when asked. */
    public void setManualLoad(boolean manual) { manualLoad = manual; }
    public boolean isManualLoad() { return manualLoad; }

    /** The browsing mode (pages or articles) and whether one has been applied. */
    public int getBrowserMode() { return browserMode; }
    public void setBrowserMode(int mode) { browserMode = mode; }
    public boolean isModeApplied() { return modeApplied; }
    public void applyMode(int mode) {
        browserMode = mode;
        modeApplied = true;
    }

    /** Whoever follows this fragment's choices (set by the opener). */
    public Object getListener() { return listener; }
    public void setListener(Object listener) { this.listener = listener; }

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
        View root = layout != 0 ? inflater.inflate(layout, container, false) : super.onCreateView(inflater, container, savedInstanceState);
        mRootView = root instanceof ViewGroup ? (ViewGroup) root : null;
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view instanceof ViewGroup ? (ViewGroup) view : null;
        setupViews(view);
        View close = getCloseButton();
        if (close != null) {
            close.setVisibility(showClose ? View.VISIBLE : View.GONE);
            close.setOnClickListener(v -> requireActivity().getOnBackPressedDispatcher().onBackPressed());
        }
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
