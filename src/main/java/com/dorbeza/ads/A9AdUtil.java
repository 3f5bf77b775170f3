/*
 * Fills an ad container with either a fallback image or a Google publisher ad view whose request
 * is first enriched with targeting from an Amazon A9 bid request. sendA9DtbAdRequest validates its
 * inputs and checks connectivity. It then attaches the ad view and a spinner to the container and
 * asks A9 for a bid. The A9 callback builds the publisher request from the A9 and page targeting
 * and loads it. DfpAdListener removes the spinner and shows the fallback image when loading fails
 * or the served ad is narrower than requested. The spinner, stored as a tag on the container under
 * progress_spinner_bar, is the state that the request code and the listener share.
 */
package com.dorbeza.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdType;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.adsinf.util.ReachabilityUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Util class to make A9 call.
 *
 */
public class A9AdUtil {
    private static final String LOGTAG = "A9AdUtil";

    /**
     * Replaces every child of the container with one centered, center-cropped image. A null
     * container is ignored, which matters because the listener can pass an already cleared weak
     * reference.
     */
    public static void showFallbackImage(final ViewGroup container, final int fallbackDrawableRes) {
        if (container != null) {
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            Context context = container.getContext();
            ImageView imageView = new ImageView(context);
            // Any non-positive id, for example 0 or -1, selects the default big-box background.
            imageView.setImageResource( fallbackDrawableRes > 0 ? fallbackDrawableRes : R.drawable.bigbox_ad_background_bitmap);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams _layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            _layoutParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(_layoutParams);
            container.addView(imageView);
        }
    }

    /**
     * A9 sdk calls the dfp ad request
     */
    public synchronized static void sendA9DtbAdRequest(final Context context, int width, int height, String slotUuid,
                                                       String dfpAdUnit, final Map<String, String> mCustomParams,
                                                       final String contentURL, final ViewGroup adLayout,
                                                       boolean isFromBigHomeCard, final int fallbackDrawableRes,
                                                       final boolean a9ApiFailedTest, boolean isSampleModel) {

        // slotUuid is not checked here; only the context, ad unit, container and positive width
        // and height are required.
        if (context == null || width <=0 || height <=0 || dfpAdUnit == null || adLayout == null) {
            throw new IllegalArgumentException("Unexpected value passed to sendA9DtbAdRequest method!");
        }

        /* If the internet connection is absent, we will show a static background rather than
         * making ad calls. This should be short circuited before Ad Request has been initialised.*/

        if (!ReachabilityUtil.isNetworkAvailable(context)) {
            // When offline, no ad view or spinner is created, so no callback or listener ever runs
            // for this call.
            showFallbackImage(adLayout, fallbackDrawableRes);
            return;
        }

        // sample mode uses the sample slot uuid and ad unit id
        if (isSampleModel == true) {
            // In sample mode the resource values replace both the caller's slot uuid and ad unit,
            // so the values that were passed in are ignored.
            slotUuid = context.getString(R.string.a9_sample_slotUuid);
            dfpAdUnit = context.getString(R.string.a9_sample_adUnitId);
        }

        final DTBAdRequest adLoader;
        final PublisherAdView adView;
        adView = new PublisherAdView(context);
        adView.setAdUnitId(dfpAdUnit);
        adView.setAdSizes(new AdSize(width, height));
        // The ad view is attached before the A9 call; onFailure later uses its parent to decide
        // whether a plain publisher request is still worth making.
        adLayout.addView(adView);
        // For the big home card only an empty ad view is attached: no spinner is added, no A9
        // request is sent and no ad is loaded here.
        if (isFromBigHomeCard){
            return;
        }
        //add spinner in the container.
        final ProgressBar progressBar = new ProgressBar(adLayout.getContext(), null, android.R.attr.progressBarStyleSmall);
        progressBar.setIndeterminate(true);
        LayoutParams progressBarParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressBarParam.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarParam);
        //setup progress spinner as tag on adLayout so that it can be removed once ad loading ends.
        adLayout.setTag(R.id.progress_spinner_bar, progressBar);
        adLayout.addView(progressBar);

        final String FINAL_slotUuid = slotUuid;
        adLoader = new DTBAdRequest();
        DTBAdSize _dtbAdSize = new DTBAdSize(width, height, AdType.DISPLAY, FINAL_slotUuid);
        // Either dimension equal to 9999 throws, after the ad view and spinner have already been
        // added; for example 320x50 is set as the single size, while 320x9999 is rejected.
        if (width != 9999 && height != 9999) {
            adLoader.setSizes(_dtbAdSize);
        } else {
            throw  new IllegalArgumentException("Invalid size passed, " +
                    "Please use DTBInterstitialAdSize for interstitial ads.");
        }
        /**
         *  On failure, a plain DFP request is made when a9ApiFailedTest is set and the ad view
         *  is still attached; otherwise the spinner is removed and the fallback image is shown.
         */
        adLoader.loadAd(new DTBAdCallback() {

            // On a successful A9 response the ad view is loaded with the A9 targeting added, and
            // the listener removes the spinner.
            @Override
            public final void onSuccess(DTBAdResponse dtbAdResponse) {
                PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                Map<String, List<String>> a9Params = dtbAdResponse.getDefaultDisplayAdsRequestCustomParams();
                // A null A9 map still loads an ad, just without any A9 targeting; each A9 key maps
                // to a list of values and is added as multi-value targeting.
                if (a9Params != null) {
                    for (Map.Entry<String, List<String>> entry : a9Params.entrySet()) {
                        builder.addCustomTargeting(entry.getKey(), entry.getValue());
                    }
                }
                loadDfpAd(builder);
            }

            /** Adds the page's custom targeting and content URL to the request and loads it into the ad view. */
            private void loadDfpAd(PublisherAdRequest.Builder builder) {
                // The page targeting is added after the A9 targeting, and a null map skips it.
                if (mCustomParams != null) {
                    Set<Map.Entry<String, String>> entrySet = mCustomParams.entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        builder.addCustomTargeting(entry.getKey(), entry.getValue());
                    }
                }

                // An empty URL, or one longer than 512 characters, is left out of the request; a
                // 600-character URL, for example, leaves the request without a content URL.
                if (!TextUtils.isEmpty(contentURL) && contentURL.length() <= 512) {
                    builder.setContentUrl(contentURL);
                }

                // A new listener is set for each load, and it keeps only weak references to the
                // container and the ad view.
                adView.setAdListener(new DfpAdListener(adLayout, adView, fallbackDrawableRes));
                adView.loadAd(builder.build());
            }

            @Override
            public final void onFailure(AdError adError) {
                Log.e(LOGTAG, "DTBAdRequest - Oops banner ad load has failed: " + adError.getMessage());
                // Only when a9ApiFailedTest is true and the ad view still has a parent does a
                // failure lead to a publisher request without A9 targeting. In that case the
                // spinner stays in place until DfpAdListener removes it.
                if (a9ApiFailedTest) {
                    if (adView.getParent() != null) {
                        // lets try to open an ad
                        loadDfpAd(new PublisherAdRequest.Builder());

                        return;
                    }

                }

                Log.e(LOGTAG, "onAdFailedToLoad ");
                // The spinner is read back from the tag, the same way the listener finds it.
                ProgressBar progressBar = (ProgressBar) adLayout.getTag(R.id.progress_spinner_bar);
                if (progressBar != null) {
                    adLayout.removeView(progressBar);
                }
                // This removes every remaining child, including the ad view, before adding the
                // image.
                A9AdUtil.showFallbackImage(adLayout, fallbackDrawableRes);
            }

        });


    }

    /**
     * AdListener to handle Ad related events
     */
    public static class DfpAdListener extends AdListener {

        /**
         * Because these are weak references, either view may already be gone when a callback runs;
         * the container reference is null-checked before it is used.
         */
        public final WeakReference<ViewGroup> groupRef;
        public final WeakReference<PublisherAdView> viewRef;
        public final int fallbackResId;

        public DfpAdListener(ViewGroup viewGroup, PublisherAdView dfpAdView, int fallbackResId) {
            this.groupRef = new WeakReference<ViewGroup>(viewGroup);
            this.viewRef = new WeakReference<PublisherAdView>(dfpAdView);
            this.fallbackResId = fallbackResId;
        }

        @Override
        public final void onAdLoaded() {
            Log.e(LOGTAG, "onAdLoaded");

            ViewGroup viewGroup = groupRef.get();
            // If the container has been collected or has no children, the loaded ad is left as it
            // is and the spinner is not looked up.
            if (viewGroup != null && viewGroup.getChildCount() > 0) {
                ProgressBar progressBar = (ProgressBar) viewGroup.getTag(R.id.progress_spinner_bar);
                if (progressBar != null) {
                    viewGroup.removeView(progressBar);
                }
                PublisherAdView dfpAdView = viewRef.get();
                Context context = viewGroup.getContext();

                /* This code checks whether the served ad takes up the requested width;
                 * if it does not, the fallback image is shown instead.*/

                int width = dfpAdView.getWidth();
                int height = dfpAdView.getHeight();

                // Zero width and height, as with a view that has not been laid out yet, keeps the
                // ad unchecked. Otherwise pixels become dp by dividing by density and rounding up:
                // at density 3.0, 960 px gives 320 dp, which keeps a 320-wide ad, while 900 px
                // gives 300 dp and leads to the fallback.
                if (width != 0 || height != 0) {
                    float density = context.getResources().getDisplayMetrics().density;
                    float _width = (float) Math.ceil(width / density);
                    float _height = (float) Math.ceil(height / density);

                    // A single ad size is checked first. Otherwise the ad is kept if it is at
                    // least as wide as any one of its multiple sizes.
                    if (dfpAdView.getAdSize() != null) {
                        if (_width >= dfpAdView.getAdSize().getWidth()) {
                            return;
                        }
                    } else if (dfpAdView.getAdSizes() != null) {
                        AdSize[] _sizes = dfpAdView.getAdSizes();
                        for (AdSize adSize : _sizes) {
                            if (_width >= adSize.getWidth()) {
                                return;
                            }
                        }
                    }
                    // Reached when no size matched or when the ad view reports no size at all; the
                    // fallback image then replaces the ad view.
                    A9AdUtil.showFallbackImage(viewGroup, fallbackResId);
                }


            }

        }

        @Override
        public final void onAdFailedToLoad(int errorCode) {
            Log.e(LOGTAG, "onAdFailedToLoad: " + errorCode);
            ViewGroup viewGroup = groupRef.get();
            if (viewGroup != null) {
                ProgressBar progressBar = (ProgressBar) viewGroup.getTag(R.id.progress_spinner_bar);
                if (progressBar != null) {
                    viewGroup.removeView(progressBar);
                }
            }
            // This is called even when the container reference has been cleared, which
            // showFallbackImage tolerates by ignoring null.
            A9AdUtil.showFallbackImage(groupRef.get(), fallbackResId);
        }

        /**
         * The remaining callbacks only log.
         */
        @Override
        public final void onAdClicked() {
            Log.e(LOGTAG, "onAdClicked");
        }

        @Override
        public final void onAdClosed() {
            Log.e(LOGTAG, "onAdClosed");
        }

        @Override
        public final void onAdImpression() {
            Log.e(LOGTAG, "onAdImpression");
        }
        @Override
        public final void onAdOpened() {
            Log.e(LOGTAG, "onAdOpened");
        }
    }
}
