/*
 * Finds its section tab row and trending rows after inflation and drives them for callers. Section
 * titles go in through setTabs and slide in through animateTabs. Trending titles and story URLs go
 * in through setTrendingTabs, setTrendingBarTitles and addOnTrendingTabSelectedListener. Listeners
 * added to the trending bar are remembered so resetTrendingBar can detach them before clearing. A
 * refresh therefore runs in this order: reset, set the titles, then add the listener with the
 * URLs. Every method tolerates a layout that lacks any of these views.
 */
package com.evrerel.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.spreedinc.providers.talrotia.ladailynews.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The main screen's app bar: the section tabs (tab_layout) and the trending bar (trending_bar_container
 * with the bar's title, trending_bar_title, and its stories, trending_bar). The trending stories'
 * tabs carry their URLs as tags.
 */
public class AppBarLayoutWithTabs extends AppBarLayout {
    private MainTabLayout tabLayout;
    private MainTabLayout trendingBar;
    private MainTabLayout trendingTitleBar;
    private ViewGroup trendingBarContainer;
    /**
     * Every listener passed to addOnTrendingTabSelectedListener, kept only so resetTrendingBar can
     * remove them; without this list, old listeners would keep firing on the rebuilt tabs.
     */
    private final List<TabLayout.OnTabSelectedListener> trendingListeners = new ArrayList<>();

    public AppBarLayoutWithTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up here rather than in the constructor because children exist only after
        // inflation; a missing id leaves its field null.
        tabLayout = findViewById(R.id.tab_layout);
        trendingBar = findViewById(R.id.trending_bar);
        trendingTitleBar = findViewById(R.id.trending_bar_title);
        trendingBarContainer = findViewById(R.id.trending_bar_container);
    }

    public MainTabLayout getTabLayout() {
        return tabLayout;
    }

    public int getTabCount() {
        // Without a tab row, reports no tabs.
        return tabLayout != null ? tabLayout.getTabCount() : 0;
    }

    public int getSelectedTabPosition() {
        // Without a tab row, reports no selection as -1.
        return tabLayout != null ? tabLayout.getSelectedTabPosition() : -1;
    }

    public ViewGroup getTrendingBarContainerLayout() {
        return trendingBarContainer;
    }

    /** Shows one section tab per title and slides the tabs in. */
    public void setTabs(Collection<?> titles) {
        if (tabLayout == null) {
            return;
        }
        // Copied into a list because setTabTitles takes a List; titles must not be null.
        tabLayout.setTabTitles(new ArrayList<>(titles));
        // Starts one tab height above (-1) and slides to 0; an empty list ends GONE after the
        // slide.
        animateTabs(-1.0f, 0.0f, titles.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Slides the section tabs from fromY to toY (in tab heights, -1 is hidden above), then sets
     * their visibility.
     */
    public void animateTabs(float fromY, float toY, final int visibility) {
        if (tabLayout == null) {
            return;
        }
        final View tabs = tabLayout;
        // Height is read before the animation starts. A row that was never laid out has height 0,
        // so it does not move and only its visibility changes.
        int height = tabs.getHeight();
        // Made visible first so the slide can be seen even when the final visibility is GONE.
        tabs.setVisibility(View.VISIBLE);
        tabs.setTranslationY(fromY * height);
        tabs.animate().translationY(toY * height).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is cleared so that later animate() calls on the same view don't run
                // this end action again.
                tabs.animate().setListener(null);
                tabs.setVisibility(visibility);
            }
        }).start();
    }

    /** Empties the trending bar and drops its tab listeners. */
    public void resetTrendingBar() {
        if (trendingBar != null) {
            // Removes only the listeners this class added.
            for (TabLayout.OnTabSelectedListener listener : trendingListeners) {
                trendingBar.removeOnTabSelectedListener(listener);
            }
            trendingBar.removeAllTabs();
        }
        // Cleared even when there is no trending bar, so the list never holds stale listeners.
        trendingListeners.clear();
        if (trendingTitleBar != null) {
            trendingTitleBar.removeAllTabs();
        }
    }

    /** Shows the trending bar's title tabs in the given text colour. */
    public void setTrendingBarTitles(int color, List<?> titles) {
        if (trendingTitleBar != null) {
            trendingTitleBar.setTabTitles(titles);
            // The same colour for normal and selected, so a title tab never looks selected.
            trendingTitleBar.setTabTextColors(color, color);
        }
    }

    /** Shows one trending tab per story title and turns the trending bar on. */
    public void setTrendingTabs(List<String> titles) {
        if (trendingBar != null) {
            trendingBar.setTabTitles(titles);
        }
        if (trendingBarContainer != null) {
            // With no trending stories the container is hidden and disabled.
            trendingBarContainer.setVisibility(titles.isEmpty() ? View.GONE : View.VISIBLE);
            trendingBarContainer.setEnabled(!titles.isEmpty());
        }
    }

    /** Tags the trending tabs with the stories' URLs, in order, and tells listener of tab selections. */
    public void addOnTrendingTabSelectedListener(TabLayout.OnTabSelectedListener listener, List<String> urls) {
        if (trendingBar == null) {
            return;
        }
        // URLs are paired with tabs by position, and extra tabs or extra URLs are ignored. The
        // tabs must therefore be set before this call. For example, 3 tabs and 5 URLs tag only the
        // first 3 tabs.
        for (int i = 0; i < trendingBar.getTabCount() && i < urls.size(); i++) {
            TabLayout.Tab tab = trendingBar.getTabAt(i);
            if (tab != null) {
                tab.setTag(urls.get(i));
            }
        }
        // The listener is added to the trending row only, not to the section tabs.
        trendingBar.addOnTabSelectedListener(listener);
        trendingListeners.add(listener);
    }
}
