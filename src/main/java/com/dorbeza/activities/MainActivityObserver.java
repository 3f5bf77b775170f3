/*
 * One Observer class serves three observed values of MainActivity, with the kind given at
 * construction choosing the branch. Kind 0 takes a Boolean and animates the trending bar container
 * out of view or back in. Kind 1 takes TrendingItems and fills the app bar's trending bar or hides
 * and disables it. Any other kind takes a Boolean and reselects the trending section for the
 * current tab. The observer reads and writes the activity's fields directly and keeps no state of
 * its own.
 */
package com.dorbeza.activities;

import android.view.View;

import androidx.lifecycle.Observer;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.ActionRunnable;
import com.evrerel.flagship.features.sections.model.TrendingItems;
import com.evrerel.flagship.features.sections.model.TrendingStories;
import com.evrerel.view.AppBarLayoutWithTabs;

import java.util.ArrayList;

public final class MainActivityObserver implements Observer {
    /**
     * The kind is fixed at construction, and the cast of the observed value depends on it, so the
     * value must be of the type that branch expects.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActivityObserver(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object o) {
        switch (this.kind) {
            case 0: {
                Boolean paywallCondition = (Boolean) o;
                int visibility = activity.trendingBarContainer.getVisibility();
                // This is true only when the hidden state holds Boolean.TRUE; a null value counts
                // as not hidden.
                boolean isActive = Boolean.TRUE.equals(activity.trendingBarViewModel.getHiddenState().getValue());
                // Hiding fades the bar to alpha 0 and slides it up by its own height over 500 ms.
                // Showing needs the bar to be GONE and not hidden, even when the condition is
                // true, and runs over 100 ms. An INVISIBLE bar takes neither path.
                if (paywallCondition && visibility == View.VISIBLE) {
                    activity.trendingBarContainer.animate().alpha(0.0f)
                            .translationY(-activity.trendingBarContainer.getHeight()).setDuration(500)
                            .withEndAction(new TrendingDisplayFix(activity, 0)).start();
                } else if (visibility == View.GONE && !isActive) {
                    activity.trendingBarContainer.animate().alpha(1.0f).translationY(0.0f).setDuration(100)
                            .withEndAction(new TrendingDisplayFix(activity, 1)).start();
                }
                break;
            }
            case 1: {
                TrendingItems trendingItems = (TrendingItems) o;
                // A null value resets the bar, then hides and disables its container.
                if (trendingItems == null) {
                    int i = activity.defaultTabId;
                    this.activity.appBar.resetTrendingBar();
                    AppBarLayoutWithTabs appBar = this.activity.appBar;
                    appBar.getTrendingBarContainerLayout().setVisibility(View.GONE);
                    appBar.getTrendingBarContainerLayout().setEnabled(false);
                } else {
                    int themeColor = this.activity.getThemeColor();
                    // An empty list is treated like null. The bar is only filled when at least one
                    // story exists.
                    if (!trendingItems.getTrendingItems().isEmpty()) {
                        this.activity.appBar.resetTrendingBar();
                        ArrayList<String> titles = new ArrayList<>();

                        for (TrendingStories model : trendingItems.getTrendingItems()) {
                            titles.add(model.getTitle());
                        }

                        // The icon title list holds just one string, the trending bar title
                        // resource.
                        ArrayList iconTitles = new ArrayList();
                        iconTitles.add(this.activity.getResources()
                                .getString(R.string.trending_bar_title_text));
                        this.activity.appBar.setTrendingBarTitles(themeColor, iconTitles);
                        this.activity.appBar.setTrendingTabs(titles);
                        this.activity.setTrendingItems(trendingItems);
                        // The activity gets its items before the runnable is scheduled, so the
                        // scheduled action can rely on them being set.
                        this.activity.trendingBarViewModel.schedule(new ActionRunnable(this.activity, 0), true);
                    } else {
                        this.activity.appBar.resetTrendingBar();
                        AppBarLayoutWithTabs appBar = this.activity.appBar;
                        appBar.getTrendingBarContainerLayout().setVisibility(View.GONE);
                        appBar.getTrendingBarContainerLayout().setEnabled(false);
                    }
                }
                break;
            }
            default: {
                Boolean isPremiumUser = (Boolean) o;
                int i = activity.defaultTabId;
                // Only a true value reselects the trending section, using the tab index currently
                // selected.
                if (isPremiumUser) {
                    this.activity.selectTrendingSection(this.activity.getSelectedTabIndex());
                }
            }
        }

    }
}
