// Stand-in for com.sollario.reader_sdk.activity.CustomToolbarActivity of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;

/**
 * Base of the reader's activities. In the activity lifecycle it runs the template methods its
 * subclasses override: onCreate → the getLayout() layout, setupArguments(), setupToolbar(false),
 * setupViews(), setupComponents(), doPostOnCreate(restored), loadContent(); onResume →
 * doPostOnResume(resumedAgain), and onFirstLoad() on the first resume. The header and footer bars
 * are built from the config into ps_header_container / ps_footer_container when the layout has them.
 */
public abstract class CustomToolbarActivity extends AppCompatActivity implements IActionListener {
    public Toolbar mToolbar;
    public PSNavigationBarView mHeaderNavBar;
    public PSNavigationBarView mFooterNavBar;
    /** Told when the activity's content has been loaded (set by whoever opened it). */
    public LoadingCallback mContentLoadCallback;
    /** Posts work to the main thread. */
    public Handler mUiHandler = new Handler(Looper.getMainLooper());
    /** True when a reader opened this screen (intent extra ContentOptions.ARG_WAS_LOADED_FROM_READER). */
    public boolean mWasLoadedFromReader;
    /** The activity's content view (where message bars show). */
    public View mContentView;
    private boolean resumedBefore;

    public abstract int getLayout();

    public void setupArguments() {}

    public void setupViews() {}

    public void setupComponents() {}

    public void loadContent() {}

    protected void doPostOnCreate(boolean restored) {}

    protected void doPostOnResume(boolean resumedAgain) {}

    public void onFirstLoad() {}

    public void onContentLoaded() {
        if (mContentLoadCallback != null) mContentLoadCallback.loaded(true);
    }

    public void onContentUpdated() {
        if (mContentLoadCallback != null) mContentLoadCallback.updated(true);
    }

    public void onNavBarLoaded(boolean fromOffline) {}

    public void setupHeader(boolean useToolbarIcons) {}

    public void setupNavBarToggle(IConfigNavigationBar config) {}

    /** Applies the reader's background colour to the screen. */
    public void updateTheme() {
        ReaderManager manager = ReaderManagerInstance.getInstance();
        View root = findViewById(android.R.id.content);
        if (manager != null && root != null) manager.getStylingManager().applyBackgroundColor(root, "reader_primary");
    }

    public IConfigNavigationBar getConfigHeaderNavBar() { return null; }

    public IConfigNavigationBar getConfigFooterNavBar() { return null; }

    public PSConfigGenericViewSettings getConfigSettings() { return null; }

    /** The engine config, or null before the reader manager exists. */
    public PSConfig getConfig() {
        ReaderManager manager = ReaderManagerInstance.getInstance();
        return manager != null ? manager.getConfigManager().getConfig() : null;
    }

    @Override
    public boolean handleAction(Action action) {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            mWasLoadedFromReader = getIntent().getBooleanExtra(ContentOptions.ARG_WAS_LOADED_FROM_READER, false);
        }
        int layout = getLayout();
        if (layout != 0) setContentView(layout);
        mContentView = findViewById(android.R.id.content);
        setupArguments();
        setupToolbar(false);
        setupViews();
        setupComponents();
        doPostOnCreate(savedInstanceState != null);
        loadContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        doPostOnResume(resumedBefore);
        if (!resumedBefore) onFirstLoad();
        resumedBefore = true;
    }

    /** Makes the layout's ps_toolbar the action bar (when there is one) and sets up the header. */
    public void setupToolbar(boolean refresh) {
        View toolbar = findViewById(R.id.ps_toolbar);
        if (toolbar instanceof Toolbar && toolbar != mToolbar) {
            mToolbar = (Toolbar) toolbar;
            setSupportActionBar(mToolbar);
        }
        setupHeader(true);
        setupNavBarToggle(getConfigHeaderNavBar());
    }

    /** Builds the header bar from the config into ps_header_container; refresh rebuilds it. */
    public void setupHeaderNavBar(IConfigNavigationBar config, boolean refresh, boolean animate) {
        mHeaderNavBar = setupNavBar(mHeaderNavBar, R.id.ps_header_container, config, refresh);
    }

    /** Builds the footer bar from the config into ps_footer_container; refresh rebuilds it. */
    public void setupFooterNavBar(IConfigNavigationBar config, boolean refresh, boolean animate) {
        mFooterNavBar = setupNavBar(mFooterNavBar, R.id.ps_footer_container, config, refresh);
    }

    private PSNavigationBarView setupNavBar(PSNavigationBarView bar, int containerId, IConfigNavigationBar config, boolean refresh) {
        View container = findViewById(containerId);
        if (!(container instanceof ViewGroup) || config == null) return bar;
        if (bar == null || refresh) {
            ((ViewGroup) container).removeAllViews();
            bar = new PSNavigationBarView(this, null);
            ((ViewGroup) container).addView(bar);
        }
        bar.setup(config, null);
        onNavBarLoaded(false);
        return bar;
    }

    public void showProgressBar() {
        View progress = findViewById(R.id.progress_bar);
        if (progress != null) progress.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        View progress = findViewById(R.id.progress_bar);
        if (progress != null) progress.setVisibility(View.GONE);
    }
}
