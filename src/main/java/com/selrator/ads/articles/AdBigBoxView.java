/*
 * Shows an Ad Manager banner inside an article as a FrameLayout. loadAd clears any earlier banner,
 * then builds a new request only when the info is an AdViewInfoImpl, ads are enabled with an ad
 * unit, and at least one size fits. release and adCleanup both remove the banner.
 */
package com.selrator.ads.articles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.evrerel.adsinf.AdDimension;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.AdsUtil;
import com.evrerel.flagship.features.articles.AdView;
import com.evrerel.flagship.features.articles.AdViewInfo;
import com.selrator.IMainApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An ad slot between an article's paragraphs: it requests an Ad Manager banner of the slot's
 * configured sizes (the phone or the tablet ones), with the slot's targeting.
 */
public class AdBigBoxView extends FrameLayout implements AdView {
    /**
     * Until setIsPhone(false) is called, sizes wider than 320 are dropped.
     */
    public boolean isPhone = true;
    private PublisherAdView adView;

    public AdBigBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsPhone(boolean isPhone) {
        this.isPhone = isPhone;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void loadAd(AdViewInfo adViewInfo) {
        // Any earlier banner is cleared first, even when this call then returns without a request,
        // so a reused view does not keep the previous ad.
        adCleanup();
        // Only an AdViewInfoImpl carries the position, suffix, URL and targeting used here; any
        // other info leaves the slot empty.
        if (!(adViewInfo instanceof AdViewInfoImpl) || !(getContext().getApplicationContext() instanceof IMainApp)) {
            return;
        }
        AdViewInfoImpl info = (AdViewInfoImpl) adViewInfo;
        AdsConfig adsConfig = ((IMainApp) getContext().getApplicationContext()).getConfigManager().getAppConfig().getAds();
        // The slot's sizes are picked from the configured article ad sizes by info.position.
        List<AdDimension> dimensions = adsConfig == null ? null : AdsUtil.getAdSizes(info.position, adsConfig.getArticlesAdSizes());
        if (adsConfig == null || !adsConfig.getEnabled() || adsConfig.getAdUnitId() == null || dimensions == null) {
            return;
        }
        List<AdSize> sizes = new ArrayList<>();
        for (AdDimension dimension : dimensions) {
            // phones take the sizes that fit a phone screen
            if (!isPhone || dimension.getW() <= 320) {
                sizes.add(new AdSize(dimension.getW(), dimension.getH()));
            }
        }
        // When no size is left, for example a phone given only wide sizes, no request is made.
        if (sizes.isEmpty()) {
            return;
        }
        adView = new PublisherAdView(getContext());
        // The suffix is appended exactly as it is, with no separator added, so it must carry its
        // own slash to form a deeper path.
        adView.setAdUnitId(info.adUnitSuffix == null ? adsConfig.getAdUnitId() : adsConfig.getAdUnitId() + info.adUnitSuffix);
        adView.setAdSizes(sizes.toArray(new AdSize[0]));
        PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
        if (info.contentUrl != null) {
            request.setContentUrl(info.contentUrl);
        }
        if (info.customParams != null) {
            // customParams is a raw HashMap, so keys and values go through String.valueOf; a null
            // value becomes the text "null".
            for (Object entry : info.customParams.entrySet()) {
                Map.Entry<?, ?> param = (Map.Entry<?, ?>) entry;
                request.addCustomTargeting(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
            }
        }
        // The banner sits at its own size, centred in the frame.
        addView(adView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        adView.loadAd(request.build());
    }

    /** Removes and destroys the banner of an earlier request. */
    public void adCleanup() {
        if (adView != null) {
            removeView(adView);
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void release() {
        adCleanup();
    }
}
