/*
 * Builds Google Publisher banner ads wrapped in an inflated label layout, and swaps them for
 * placeholder images when there is no network. Builder.build copies its settings into a BannerAds,
 * resolves the ad unit path from string resources when none is given, and sets up a
 * GoogleBannerAds with sizes, targets, a placeholder and a shared AdUiEventsImpl. loadAd then
 * wraps the ad view, adds a loading spinner and sends a request built from the targets. The
 * R.id.ad_container tag that wrapAdView puts on the child view is how loadAd and AdUiEventsImpl
 * later find the container to change.
 */
package com.evrerel.adsinf;

import util.StringUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.adsinf.google.ads.GoogleBannerAds;
import com.evrerel.adsinf.tracking.IAdTracker;
import com.evrerel.adsinf.util.ReachabilityUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class BannerAds {
    public Context context;
    /**
     * Raw list read as AdDimension elements; when non-null it drives both the requested ad sizes
     * and the container's minimum size.
     */
    public List dimensions;
    public String adUnitPath;
    /**
     * A value of zero or below makes createPlaceholder use the bundled bigbox drawable instead.
     */
    public int placeholderRes;
    public IAdTracker tracker;
    public boolean showLabel;
    public AdUiEventsListener uiEventsListener;

    /**
     * Set by Builder.build; loadAd reads it without a null check once the network is available.
     */
    public GoogleBannerAds googleAds;

    /**
     * Cycles through all the child subviews of a given {@link ViewGroup} parent and removes
     * ad views and {@link ImageView}s (placeholder images) from it, descending into nested
     * view groups.
     *
     * @param parent Parent {@link ViewGroup} container from which to remove ad views
     *               or placeholder ImageViews.
     */
    public static void removeAdViews(ViewGroup parent) {
        if (parent != null && parent.getChildCount() > 0) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child != null) {
                    if (GoogleBannerAds.isAdView(child) || child instanceof ImageView) {
                        parent.removeView(child);
                    } else if (child instanceof ViewGroup) {
                        removeAdViews((ViewGroup) child);
                    }
                }
            }
        }
    }

    /**
     * Fills the container with a banner of the app's ad unit in the default size, in place of the
     * ad views it held.
     */
    public static void load(ViewGroup container) {
        // Clearing first keeps earlier ads or placeholders from piling up when the container is
        // loaded again.
        removeAdViews(container);
        // A Builder with no settings gets a null dimension list, so build falls back to
        // DEFAULT_AD_SIZE and the ad unit path comes from resources.
        container.addView(new Builder(container.getContext()).build().loadAd());
    }

    public final ViewGroup loadAd() {
        GoogleBannerAds ads = this.googleAds;
        // Offline, no ad view is fetched and no request is made; only the wrapped placeholder
        // image is returned.
        if (!ReachabilityUtil.isNetworkAvailable(context)) {
            return wrapAdView(createPlaceholder());
        }
        PublisherAdView gAdView = ads.getAdView();
        // This must run before the tag lookup below, because wrapAdView is what tags the ad view
        // with its container.
        ViewGroup adWrapper = wrapAdView(gAdView);
        // Builder.build always sets this to an AdUiEventsImpl, so a spinner is added for any
        // instance made through the builder; the spinner is kept as a tag so removeProgressSpinner
        // can find it.
        if (ads.globalUiEventsListener != null) {
            Object containerObj = gAdView.getTag(R.id.ad_container);
            if (containerObj instanceof ViewGroup) {
                ViewGroup spinnerContainer = (ViewGroup) containerObj;
                ProgressBar progressbar = new ProgressBar(spinnerContainer.getContext(), null, android.R.attr.progressBarStyleSmall);
                progressbar.setIndeterminate(true);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                progressbar.setLayoutParams(params);
                spinnerContainer.setTag(R.id.progress_spinner_bar, progressbar);
                spinnerContainer.addView(progressbar);
            }
        }

        AdRequestTargets targe = ads.targets;
        PublisherAdRequest.Builder adBuilder = new PublisherAdRequest.Builder();
        AdRequestTargets tgrs = targe;
        if (tgrs != null) {
            Map customTargeting = tgrs.customTargeting;
            if (customTargeting != null) {
                Iterator iterator = customTargeting.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry entry = (Entry) iterator.next();
                    // Keys and values are cast to String, so the map must hold only strings.
                    adBuilder.addCustomTargeting((String) entry.getKey(), (String) entry.getValue());
                }
            }

            // added to the request's category exclusions
            for (String s : tgrs.extraTargets) {
                adBuilder.addCategoryExclusion(s);
            }

            // The content URL is sent only when non-empty and at most 512 characters; a longer URL
            // is left off the request rather than cut short.
            if (!TextUtils.isEmpty(tgrs.contentUrl) && tgrs.contentUrl.length() <= 512) {
                adBuilder.setContentUrl(tgrs.contentUrl);
            }
        }
        gAdView.loadAd(adBuilder.build());
        return adWrapper;
    }

    public final ImageView createPlaceholder() {
        ImageView placeholderView = new ImageView(context);
        placeholderView.setImageResource(placeholderRes > 0 ? placeholderRes : R.drawable.bigbox_ad_background_bitmap);
        placeholderView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        placeholderView.setLayoutParams(params);
        return placeholderView;
    }

    public final ViewGroup wrapAdView(View childView) {
        final Context context = this.context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the caller decides where the returned wrapper is attached.
        ViewGroup wrapper = (ViewGroup) inflater.inflate(R.layout.ad_label_wrapper, null, false);
        ViewGroup adContainerView = wrapper.findViewById(R.id.ad_container);
        adContainerView.addView(childView);
        childView.setTag(R.id.ad_container, adContainerView);
        if (!this.showLabel) {
            View flagView = wrapper.findViewById(R.id.ad_label_view);
            if (flagView != null) {
                flagView.setVisibility(View.GONE);
            }
        }

        // Width and height are maximised separately, so 300x250 and 320x50 give a 320x250 box even
        // though no single size has those values.
        AdDimension largest = null;
        if (this.dimensions != null) {
            int width = Integer.MIN_VALUE;
            int height = Integer.MIN_VALUE;
            for (AdDimension dim : (List<AdDimension>) this.dimensions) {
                if (dim.getW() > width) {
                    width = dim.getW();
                }
                if (dim.getH() > height) {
                    height = dim.getH();
                }
            }
            largest = new AdDimension(width, height);
        }
        if (largest != null) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The dp values become pixels for the screen density; at density 2.0 a 320x250 box
            // needs at least 640x500 pixels.
            int minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, largest.getW(), displayMetrics);
            int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, largest.getH(), displayMetrics);
            adContainerView.setMinimumWidth(minWidth);
            adContainerView.setMinimumHeight(minHeight);
        }
        return wrapper;
    }

    /**
     * Default UI callback that changes the container found through the ad view's R.id.ad_container
     * tag, so it only works on views passed through wrapAdView.
     */
    public static class AdUiEventsImpl implements AdUiEventsListener {

        @Override
        public final void showStaticImage(View source, ImageView img) {
            // A view can have only one parent, so an image already attached elsewhere is left
            // alone and the container keeps its current content.
            if ((img != null) && (img.getParent() == null)) {
                Object containerObj = source.getTag(R.id.ad_container);
                if (containerObj instanceof ViewGroup) {
                    ViewGroup container = (ViewGroup) containerObj;
                    container.removeAllViews();
                    container.addView(img);
                }
            }
        }

        @Override
        public final void removeProgressSpinner(View source) {
            // The spinner is stored as a tag on the container by loadAd; nothing happens if loadAd
            // added none or the tag is missing.
            Object containerObj = source.getTag(R.id.ad_container);
            if (containerObj instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) containerObj;
                ProgressBar progressBar = (ProgressBar) container.getTag(R.id.progress_spinner_bar);
                if (progressBar != null) {
                    container.removeView(progressBar);
                }
            }
        }
    }

    public static class Builder {
        public final Context context;
        public List dimensions;
        public String adUnitPath;
        public AdRequestTargets targets;
        public int placeholderRes;
        public IAdTracker tracker;
        public boolean showLabel;

        public Builder(Context context) {
            this.context = context;
        }

        public final BannerAds build() {
            // The Builder's values are copied into the new BannerAds, so later changes to the
            // builder do not affect an instance it has already built.
            final BannerAds config = new BannerAds();
            final AdUiEventsImpl uiEvents = new AdUiEventsImpl();
            config.uiEventsListener = uiEvents;
            config.context = this.context;
            config.dimensions = this.dimensions;
            config.adUnitPath = this.adUnitPath;
            config.placeholderRes = this.placeholderRes;
            config.tracker = this.tracker;
            config.showLabel = this.showLabel;
            // The assignment inside the condition fills a null path from R.string.ad_unit_id; a
            // path is built from the key parts only when that resource is empty as well.
            if ((config.adUnitPath == null) && TextUtils.isEmpty(config.adUnitPath = this.context.getString(R.string.ad_unit_id))) {
                String adKey = null;
                String adRootPath = null;
                // TextUtils.isEmpty(null) is true, so the key and the root path are always read
                // from resources here.
                if (TextUtils.isEmpty(null)) {
                    adKey = context.getString(R.string.ad_key);
                }

                if (TextUtils.isEmpty(null)) {
                    adRootPath = context.getResources().getBoolean(R.bool.is_phone)
                            ? context.getString(R.string.ad_key_mob_root_path)
                            : context.getString(R.string.ad_key_tab_root_path);
                }

                // For example, with a key "ipad2/home" and a root path "root/", the key becomes
                // "androidtab/home", then "root/" is prefixed, and on a phone "androidtab" is
                // replaced by "android".
                if (adKey.startsWith("ipad2")) {
                    adKey = adKey.replace("ipad2", "androidtab");
                }

                if (!TextUtils.isEmpty(adRootPath) && !adKey.startsWith(adRootPath)) {
                    adKey = StringUtils.concat(adRootPath, adKey);
                }

                if (context.getResources().getBoolean(R.bool.is_phone)) {
                    adKey = adKey.replace("androidtab", "android");
                }

                // The final path is "/" + publisher id + "/" + key.
                config.adUnitPath = "/" + context.getString(R.string.ad_publisher_id) + "/" + adKey;
            }

            // This runs after context and placeholderRes are copied into config, because
            // createPlaceholder reads both.
            ImageView placeholder = config.createPlaceholder();
            GoogleBannerAds googleAds = new GoogleBannerAds();
            googleAds.context = context;
            googleAds.adUnitPath = config.adUnitPath;
            googleAds.adSize = null;
            AdSize[] sizes = null;
            if (dimensions != null) {
                int count = dimensions.size();
                if (count > 0) {
                    sizes = new AdSize[count];
                    for (int i = 0; i < count; i++) {
                        AdDimension dim = (AdDimension) dimensions.get(i);
                        // Null entries in the list stay null in the AdSize array instead of being
                        // skipped.
                        sizes[i] = dim == null ? null : new AdSize(dim.getW(), dim.getH());
                    }
                }
            }
            googleAds.adSizes = sizes;
            googleAds.targets = targets;
            googleAds.tracker = config.tracker;
            googleAds.placeholder = placeholder;
            googleAds.globalUiEventsListener = uiEvents;
            // fall back to the default size when no sizes were configured
            if (googleAds.adSize == null && sizes == null) {
                googleAds.adSize = GoogleBannerAds.DEFAULT_AD_SIZE;
            }

            config.googleAds = googleAds;
            return config;
        }
    }

    public enum AdProvider {
        Google
    }

    public interface AdClientDataManager {

    }
}
