/*
 * Binds a feature cell that shows a pager of live screenshots, or a plain homepage story view when
 * the feature has no screenshots. bind first hides every optional subview and stops any running
 * countdown. It then either sizes the pager from the widest and tallest screenshot, builds a
 * LiveImagesPagerAdapter and adds tabs when there are several pages, or builds the story view. The
 * adapter reports network state back through onFetchStarted and onNoNetwork, which post through a
 * Handler created during bind, and pager taps reach openItemLink. recycle cancels the adapter's
 * image timers and the countdown so nothing keeps running after the holder is reused.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.pagebuilder.CellLabelView;
import com.evrerel.flagship.features.pagebuilder.HomepageStoryView;
import com.evrerel.flagship.features.pagebuilder.ModelHelper;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Alignment;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.HomepageStory;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Link;
import com.evrerel.flagship.features.sections.model.LiveImageFeatureItem;
import com.evrerel.flagship.features.sections.model.ScreenShotInfo;
import com.evrerel.view.SlidingTabLayout;
import com.evrerel.view.SwipeDisabledViewPager;
import com.washingtonpost.android.androidlive.countdowntimer.view.CountDownTimerTextView;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;

import java.util.Collection;
import java.util.List;
import java.util.Timer;

/**
 * Acts as the adapter's network listener and screenshot download listener and as the pager's click
 * listener, so bind passes the same instance to both the adapter and the pager.
 */
public class LiveImageViewHolder extends SectionLayoutView.VH implements
  LiveImagesPagerAdapter.NetworkListener, SwipeDisabledViewPager.PagerOnClickListener,
  LiveImagesPagerAdapter.ScreenshotImageDownloadListeners {

    public final String tag = "LiveImageViewHolder";

    public static final int DEFAULT_VALUE = 0x0;
    /**
     * Created on each screenshot bind from the calling thread's looper and null until then, so
     * network callbacks that arrive before the first screenshot bind are dropped.
     */
    public Handler handler;
    public String linkText;
    public ScreenShotInfo screenShotInfo;
    /**
     * The model of the last bind; openItemLink reads its first child item, so it must be a
     * Feature.
     */
    public Item item;
    /**
     * Kept so the next bind and recycle can cancel its timer; it is assigned only on the
     * screenshot path.
     */
    public CountDownTimerTextView countDownTimerView;
    public LiveImagesPagerAdapter adapter;
    /**
     * Pager size in pixels from the last screenshot bind, copied onto the adapter.
     */
    public int pagerWidth;
    public int pagerHeight;
    /**
     * Concatenated headline and image URLs of the last screenshot bind, used only to log when the
     * same content is bound again.
     */
    public String lastScreenshotKey;
    /**
     * Index of the page last selected, updated by the page change listener added in bind.
     */
    public int lastPosition;
    public boolean nightMode;
    public int textColor;

    public LiveImageViewHolder(View itemView) {
        super(itemView);
        Log.d(tag, "LiveImageViewHolder");
    }

    /**
     * Tapping any pager page opens the same link as tapping the cell.
     */
    @Override public void onPagerClicked() {
        openItemLink();
    }

    /**
     * Hides the common message view once fetching begins; the change is posted through the handler
     * rather than applied directly, and onNoNetwork shows the same view again.
     */
    @Override public void onFetchStarted() {
        final Runnable r = new Runnable() {
            @Override public void run() {
                itemView.findViewById(R.id.tv_common).setVisibility(View.GONE);

            }
        };
        if (handler != null) {
            handler.post(r);
        }
    }

    @Override public void onNoNetwork() {
        final Runnable r = new Runnable() {
            @Override public void run() {
                itemView.findViewById(R.id.tv_common).setVisibility(View.VISIBLE);
            }
        };
        if (handler != null) {
            handler.post(r);
        }
    }

    @Override public void bind(Item model, int position) {
        Log.d(tag, "bind");
        // Resets every optional subview to hidden and detaches the old adapter so a recycled
        // holder shows nothing from its previous item; each branch below re-shows only what it
        // uses.
        itemView.findViewById(R.id.tv_label).setVisibility(View.GONE);
        itemView.findViewById(R.id.tv_headline).setVisibility(View.GONE);
        ViewPager pagerView = (ViewPager) itemView.findViewById(R.id.pager_live_election_maps);
        pagerView.setAdapter(null);
        pagerView.setVisibility(View.GONE);
        SlidingTabLayout tabLayout = (SlidingTabLayout) itemView.findViewById(R.id.sliding_tabs);
        tabLayout.setViewPager(null);
        tabLayout.setVisibility(View.GONE);
        itemView.findViewById(R.id.layout_full_results).setVisibility(View.GONE);
        itemView.findViewById(R.id.tv_common).setVisibility(View.GONE);
        itemView.findViewById(R.id.tv_count_down_timer).setVisibility(View.GONE);
        itemView.findViewById(R.id.container_text_only).setVisibility(View.GONE);
        // A countdown left from an earlier bind is cancelled and marked stopped, the same cleanup
        // that recycle does.
        if (countDownTimerView != null) {
            final CountDownTimer timer = countDownTimerView.countDownTimer;
            if (timer != null) {
                timer.cancel();
                countDownTimerView.countDownTimer = null;
            }
            countDownTimerView.running = false;
        }
        item = model;
        // The model must be a Feature or the cast throws; only the first child item decides how
        // the cell is drawn, and an empty list or a first item that is not a FeatureItem hides the
        // whole cell.
        final Feature feature = (Feature) item;
        final List<BaseFeatureItem> items = feature.getItems();
        if (!items.isEmpty() && items.get(0) instanceof FeatureItem) {
            itemView.setVisibility(View.VISIBLE);
            final CellLabelView label = (CellLabelView) itemView.findViewById(R.id.tv_label);
            if (item.getLabel() == null) {
                label.setVisibility(View.GONE);
            } else {
                label.setVisibility(View.VISIBLE);
                label.bind(item.getLabel(), ModelHelper.INSTANCE.getItemGravity(item),
                  environment.isNightModeEnabled());
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    openItemLink();
                }
            });
            // Night mode is read once here and reused for the headline, full results text,
            // countdown and tab colours below.
            nightMode = environment.isNightModeEnabled();
            textColor = nightMode ?
              itemView.getContext().getColor(R.color.articles_text_color_night_mode) :
              itemView.getContext().getColor(R.color.articles_text_color);
            final FeatureItem featureItem = (FeatureItem) items.get(0);
            if (featureItem instanceof LiveImageFeatureItem) {
                final LiveImageFeatureItem featuredItem = (LiveImageFeatureItem) items.get(0);
                screenShotInfo = featuredItem.getScreenShotInfo();
                linkText = featuredItem.getLinkText();
                // The pager path needs a LiveImageFeatureItem with at least one screenshot;
                // otherwise control falls through to the fallback story view.
                if (screenShotInfo != null && screenShotInfo.getScreenshots() != null && screenShotInfo
                  .getScreenshots().length > 0) {
                    handler = new Handler();
                    final FeatureItem feedItem = ((LiveImageFeatureItem) feature.getItems().get(0));
                    final int pageCount = screenShotInfo.getScreenshots().length;
                    String headline = null;
                    final TextView headlineView = (TextView) itemView.findViewById(R.id.tv_headline);
                    final String typeScreenshotAndHeadline = "screenshot-and-headline";
                    final String screenshotType = screenShotInfo.getScreenshotType();
                    // A headline is shown only for the screenshot-and-headline type and only when
                    // its text is not empty; for other types headline stays null, so the adapter
                    // receives null and the key below starts with the first URL.
                    if (typeScreenshotAndHeadline.equals(screenshotType)) {
                        headline = (feedItem.getHeadline() == null) ? null : feedItem.getHeadline().getText();
                        if (!TextUtils.isEmpty(headline)) {
                            headlineView.setVisibility(View.VISIBLE);
                            headlineView.setText(headline);
                            headlineView.setTextColor(textColor);
                        }
                    } else {
                        headlineView.setVisibility(View.GONE);
                    }
                    final SwipeDisabledViewPager viewPager =
                      (SwipeDisabledViewPager) itemView.findViewById(R.id.pager_live_election_maps);
                    viewPager.setVisibility(View.VISIBLE);
                    final SlidingTabLayout slidingTabLayout = (SlidingTabLayout) itemView.findViewById(R.id.sliding_tabs);
                    slidingTabLayout.setVisibility(View.VISIBLE);
                    slidingTabLayout.setNightMode(environment.isNightModeEnabled());
                    // When not bound, the width is the cell rectangle's right edge minus its left
                    // edge, or zero without cellInfo.
                    pagerWidth = bound ? this.position : cellInfo != null ? cellInfo.rectRight - cellInfo.rectLeft : 0;
                    int pagerWidePx = pagerWidth;
                    int maxImageWidth = 0;
                    int maxImageHeight = 0;
                    // Only screenshots with image URLs count toward the largest width and height,
                    // and the two maximums may come from different screenshots.
                    if (pagerWidePx > 0 &&
                      screenShotInfo != null &&
                      screenShotInfo.getScreenshots() != null) {
                        Log.d(tag, "Pager Width " + pagerWidth);
                        final ScreenShotInfo.ScreenShots[] screenshots = screenShotInfo.getScreenshots();
                        for (final ScreenShotInfo.ScreenShots screen : screenshots) {
                            if (screen != null && screen.getImageURLS() != null) {
                                if (screen.getWidth() > maxImageWidth) {
                                    maxImageWidth = screen.getWidth();
                                }
                                if (screen.getHeight() > maxImageHeight) {
                                    maxImageHeight = screen.getHeight();
                                }
                            }
                        }

                    }
                    // Scales the largest height by the ratio of pager width to largest image
                    // width: screenshots of 600x400 and 800x500 in a 400 px pager give round(500 *
                    // 400 / 800) = 250. A zero width or no usable screenshot makes the float
                    // product NaN, which rounds to 0, so the layout height is left unchanged.
                    pagerHeight = Math.round(
                      maxImageHeight * ((float) pagerWidth / (float) maxImageWidth));
                    Log.d(tag, "pagerHeight= " + pagerHeight);
                    Log.d(tag, String.format("Pager width and height %d, %d", pagerWidth, pagerHeight));
                    if (pagerHeight > 0) {
                        final ViewGroup.LayoutParams param = viewPager.getLayoutParams();
                        param.height = pagerHeight;
                        viewPager.setLayoutParams(param);
                    }
                    final View fullResult = itemView.findViewById(R.id.layout_full_results);
                    // The full results row appears only when the item has link text, and tapping
                    // it opens the item link just as tapping the cell does.
                    if (linkText == null) {
                        fullResult.setVisibility(View.GONE);
                    } else {
                        fullResult.setVisibility(View.VISIBLE);
                        fullResult.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                openItemLink();
                            }
                        });
                        final TextView fullResultsTv = fullResult.findViewById(R.id.tv_full_results);
                        fullResultsTv.setText(linkText);
                        fullResultsTv.setTextColor(textColor);
                        int drawableResId =
                          nightMode ? R.drawable.liveblog_arrow_white : R.drawable.liveblog_arrow;
                        fullResultsTv
                          .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableResId, 0);
                    }
                    countDownTimerView = (CountDownTimerTextView) itemView.findViewById(R.id.tv_count_down_timer);
                    countDownTimerView.setVisibility(View.VISIBLE);
                    countDownTimerView.setTextColor(textColor);

                    // The key joins the headline and every image URL with a double colon after
                    // each one; headline Results with URLs a and b gives Results::a::b::.
                    final StringBuilder sb = new StringBuilder();
                    if (!TextUtils.isEmpty(headline)) {
                        sb.append(headline).append("::");
                    }
                    for (final ScreenShotInfo.ScreenShots shots : screenShotInfo.getScreenshots()) {
                        if (shots != null && shots.getImageURLS() != null) {
                            for (final String imageUrl : shots.getImageURLS()) {
                                sb.append(imageUrl).append("::");
                            }
                        }
                    }
                    final String screenshotKey = sb.toString();

                    // The key only changes what is logged; a new adapter is built on every
                    // screenshot bind either way.
                    if (!screenshotKey.equals(lastScreenshotKey)) {
                        lastScreenshotKey = screenshotKey;
                    } else {
                        Log.d(tag, "recycled view");
                    }
                    Log.d(tag, "setupAdapter");
                    final Context context = itemView.getContext();
                    // The adapter gets the measured pager size after construction; this holder is
                    // passed twice, once for each listener interface it implements toward the
                    // adapter.
                    adapter = new LiveImagesPagerAdapter(pageCount, screenShotInfo, headline, context,
                      this, this, environment.getLoader());
                    adapter.pagerWidth = pagerWidth;
                    adapter.pagerHeight = pagerHeight;
                    viewPager.setAdapter(adapter);

                    // With more than one page the pager gets the opened-top background and tabs
                    // with a transparent indicator and divider. Unselected tab text always uses
                    // the day text colour, while selected text switches to the night colour in
                    // night mode. A single page hides the tabs and clears the background.
                    if (pageCount > 1) {
                        slidingTabLayout.setVisibility(View.VISIBLE);

                        viewPager.setBackground(
                          context.getDrawable(R.drawable.rectangle_top_opened));
                        // Customize tab sliding layout
                        slidingTabLayout.tabViewLayoutId = R.layout.live_image_holder_tab_title;
                        slidingTabLayout.tabViewTextViewId = R.id.live_image_holder_tab_title;
                        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                            @Override public int getIndicatorColor(int position) {
                                return Color.TRANSPARENT;
                            }

                            @Override
                            public int getDividerColor(int position) {
                                return Color.TRANSPARENT;
                            }
                        });
                        final int normalColor = itemView.getContext().getApplicationContext()
                          .getColor(R.color.articles_text_color);
                        int selectedColor = normalColor;
                        if (nightMode) {
                            selectedColor = itemView.getContext().getApplicationContext()
                              .getColor(R.color.articles_text_color_night_mode);
                        }
                        final int finalSelectedColor = selectedColor;
                        slidingTabLayout.setTabTextColorizer(
                          new SlidingTabLayout.TabTextColorizer() {
                              @Override
                              public int getTabTextUnselectedColor(int position) {
                                  return normalColor;
                              }

                              @Override
                              public int getTabTextSelectedColor(int position) {
                                  return finalSelectedColor;
                              }
                          });
                        slidingTabLayout.setViewPager(viewPager);
                    } else {
                        slidingTabLayout.setVisibility(View.GONE);
                        viewPager.setBackgroundColor(Color.TRANSPARENT);
                    }
                    viewPager.setOnclickListener(LiveImageViewHolder.this);
                    // Records the selected page in lastPosition; scroll state changes are only
                    // logged.
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            lastPosition = position;
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            switch (state) {
                                case ViewPager.SCROLL_STATE_IDLE:
                                    Log.d(tag, "SCROLL_STATE_IDLE");
                                    break;
                                case ViewPager.SCROLL_STATE_DRAGGING:
                                    Log.d(tag, "SCROLL_STATE_DRAGGING");
                                    break;
                                case ViewPager.SCROLL_STATE_SETTLING:
                                    Log.d(tag, "SCROLL_STATE_SETTLING");
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    // Posted to the pager's message queue so the jump to the first page runs after
                    // this bind returns, without animation.
                    viewPager.post(new Runnable() {

                        @Override
                        public void run() {
                            if (pageCount > 1) {
                                viewPager.setCurrentItem(0, false);
                            }
                        }
                    });
                    // Returning here keeps the screenshot path from also building the fallback
                    // story view.
                    return;
                }
            }
            // Fallback: the first item is a FeatureItem but either is not a live image item or has
            // no screenshots, so it is drawn as a left-aligned homepage story inside the text-only
            // container.
            Log.d(tag, "displayFallbackView");
            final SectionLayoutView.Environment env = environment;
            final AnimatedImageLoader loader =
              env == null ? null : env.getAnimatedImageLoader();
            final HomepageStoryView storyView =
              new HomepageStoryView(itemView.getContext().getApplicationContext(), null,
                R.style.Cell_HomepageStory);
            storyView.setNightMode(environment.isNightModeEnabled());
            final HomepageStory story = new HomepageStory(Alignment.LEFT,
              "homepage/story");
            story.setItem(featureItem);
            getItemId();
            storyView.bindStory(story, loader, null);
            final RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.container_text_only);
            layout.setVisibility(android.view.View.VISIBLE);
            // Adds a new story view on every fallback bind. The container is hidden by the reset,
            // and the views added earlier are removed first.
            layout.removeAllViews();
            layout.addView(storyView);

        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels every timer in the adapter's timer map and empties the map before dropping the
     * adapter, then stops the countdown, so no timers keep running for a holder whose item is
     * gone.
     */
    @Override public void recycle() {
        Log.d(tag, "unbind");
        if (adapter != null) {
            Log.d(tag, "free adapter");
            Log.d("LiveImagesPagerAdapter", "cancelBackgroundTimerForImages");
            for (Timer timer : (Collection<Timer>) adapter.getMTimers().values()) {
                if (timer != null) {
                    timer.cancel();
                }
            }
            adapter.getMTimers().clear();
            this.adapter = null;
        }
        if (countDownTimerView != null) {
            final CountDownTimer timer = countDownTimerView.countDownTimer;
            if (timer != null) {
                timer.cancel();
                countDownTimerView.countDownTimer = null;
            }
            countDownTimerView.running = false;
        }
    }

    /**
     * Opens the first child item's link through the environment. It expects bind to have stored a
     * Feature whose first item is a FeatureItem; a missing link, an empty URL or a missing
     * environment makes it do nothing.
     */
    public void openItemLink() {
        final Feature feature = (Feature) item;
        final Link link = ((FeatureItem) feature.getItems().get(0)).getLink();
        final String url = link == null ? null : link.getUrl();

        if (!TextUtils.isEmpty(url) && environment != null) {
            environment.onSectionClicked(url);
        }
    }
}
