/*
 * Installs the activity's Toolbar as its support action bar and keeps the title, logo and up arrow
 * matched to the search state. The constructor runs updateToolbarState before any search view
 * exists. setSearchView later binds the view and registers open and close listeners built around
 * this model. Those listeners, collapseSearch and updateToolbarState share the searchActive and
 * upEnabled flags, which decide whether the up arrow shows.
 */
package com.evrerel.flagship;

import android.app.SearchManager;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.BaseMainActivity;
import com.ixtania.android_google_analytics.AnalyticsUtils;

public class ToolbarStateModel {
    public final AnalyticsUtils analytics;
    public final BaseMainActivity activity;
    public final Toolbar toolbar;
    /**
     * Up-arrow state that applies only while search is not active, because search mode forces the
     * arrow on.
     */
    public boolean upEnabled = false;
    public boolean searchActive = false;

    /**
     * Stays null until setSearchView is called, so every use checks it first.
     */
    public SearchView searchView;

    public ToolbarStateModel(BaseMainActivity baseMainActivity) {
        this.activity = baseMainActivity;
        this.toolbar = (Toolbar) baseMainActivity.findViewById(R.id.toolbar);
        this.upEnabled = false;
        this.searchActive = false;
        this.analytics = new AnalyticsUtils(baseMainActivity.getApplicationContext());
        baseMainActivity.setSupportActionBar(this.toolbar);
        this.toolbar.setLogo(null);
        this.toolbar.setNavigationOnClickListener(new ToolbarUpClickListener(this));
        updateToolbarState(true);
    }

    /**
     * The flag decides whether a non-empty query is cleared; setSearchView passes false, so an
     * existing query survives binding.
     */
    public final void updateToolbarState(boolean z) {
        // TextUtils.isEmpty(null) returns true, so the else branch runs and the title becomes the
        // empty string.
        boolean isEmpty = TextUtils.isEmpty(null);
        Toolbar toolbar2 = this.toolbar;
        if (!isEmpty) {
            toolbar2.setTitle(null);
            this.toolbar.setLogo(null);
        } else {
            toolbar2.setTitle("");
            this.toolbar.setLogo(null);
        }
        SearchView searchView2 = this.searchView;
        if (searchView2 != null && z && !TextUtils.isEmpty(searchView2.getQuery())) {
            // Passing false replaces the text without submitting it as a search.
            this.searchView.setQuery("", false);
        }
        // While search is expanded, the title and logo are blanked and the up arrow is forced on,
        // returning before upEnabled is read.
        if (this.searchActive) {
            this.toolbar.setLogo(null);
            this.toolbar.setTitle("");
            ActionBar supportActionBar = ((AppCompatActivity) this.activity).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                return;
            }
            return;
        }
        boolean z2 = this.upEnabled;
        ActionBar supportActionBar2 = ((AppCompatActivity) this.activity).getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setDisplayHomeAsUpEnabled(z2);
        }
    }

    /**
     * Resets state only when the view is expanded (not iconified), but always drops focus and
     * hides the keyboard; mode 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN. Does nothing when no search
     * view is set.
     */
    public final void collapseSearch() {
        if (this.searchView != null) {
            if (!this.searchView.isIconified()) {
                this.searchActive = false;
                updateToolbarState(true);
            }
            this.searchView.clearFocus();
            this.activity.getWindow().setSoftInputMode(3);
        }
    }

    public final void setSearchView(SearchView searchView2) {
        this.searchView = searchView2;
        BaseMainActivity baseMainActivity = this.activity;
        // "search" is Context.SEARCH_SERVICE, and the searchable info is looked up for this
        // activity's own component.
        this.searchView.setSearchableInfo(((SearchManager) baseMainActivity.getSystemService("search")).getSearchableInfo(baseMainActivity.getComponentName()));
        this.searchView.setOnCloseListener(new SearchCloseListener(this));
        this.searchView.setOnSearchClickListener(new SearchOpenClickListener(this));
        this.searchActive = false;
        updateToolbarState(false);
    }

    public interface OnSearchIconClickListener {
    }
}
