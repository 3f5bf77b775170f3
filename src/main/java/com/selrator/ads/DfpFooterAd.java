package com.selrator.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evrerel.adsinf.AdDimension;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.util.ReachabilityUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.selrator.IMainApp;

import java.util.List;
import java.util.Map;

/**
 * The footer banner of the main screen (section fronts) or of the article screen: a banner of the
 * footer ad config's first size for that screen (320x50 when none is set), shown in the footer
 * container once an ad comes; the container stays hidden while there is none.
 */
public class DfpFooterAd {
    private final Context context;
    private final ViewGroup container;
    private final boolean sectionFronts;
    private PublisherAdView adView;
    private String adUnit;

    public DfpFooterAd(Context context, ViewGroup container, boolean sectionFronts) {
        this.context = context;
        this.container = container;
        this.sectionFronts = sectionFronts;
        container.setVisibility(View.GONE);
    }

    /** Shows the banner of this ad unit; a unit already shown is not asked for again. */
    public void setAdUnit(String adUnit, Map<String, String> targeting) {
        if (adView != null && adUnit.equals(this.adUnit)) {
            return;
        }
        load(adUnit, targeting);
    }

    /** Shows the banner of the footer config's ad unit, below the section's ad key when given. */
    public void loadAd(String adKey, Map<String, String> targeting) {
        AdsConfig config = footerConfig();
        if (config == null || TextUtils.isEmpty(config.getAdUnitId())) {
            return;
        }
        String unit = config.getAdUnitId();
        if (!TextUtils.isEmpty(adKey)) {
            unit = unit.endsWith("/") || adKey.startsWith("/") ? unit + adKey : unit + "/" + adKey;
        }
        load(unit, targeting);
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
            container.removeView(adView);
            adView = null;
        }
        container.setVisibility(View.GONE);
    }

    private AdsConfig footerConfig() {
        Context app = context.getApplicationContext();
        if (!(app instanceof IMainApp)) {
            return null;
        }
        com.selrator.config.AppConfig appConfig = ((IMainApp) app).getConfigManager().getAppConfig();
        return appConfig != null ? appConfig.getFooterAd() : null;
    }

    private AdSize adSize() {
        AdsConfig config = footerConfig();
        if (config != null) {
            List<List<AdDimension>> sizes = sectionFronts ? config.getSectionFrontsAdSizes() : config.getArticlesAdSizes();
            if (!sizes.isEmpty() && sizes.get(0) != null && !sizes.get(0).isEmpty()) {
                AdDimension size = sizes.get(0).get(0);
                return new AdSize(size.getW(), size.getH());
            }
        }
        return AdSize.BANNER;
    }

    private void load(String unit, Map<String, String> targeting) {
        destroy();
        adUnit = unit;
        if (!ReachabilityUtil.isNetworkAvailable(context)) {
            return;
        }
        PublisherAdView view = new PublisherAdView(context);
        view.setAdUnitId(unit);
        view.setAdSizes(adSize());
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                container.setVisibility(View.GONE);
            }
        });
        container.addView(view);
        adView = view;
        PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
        if (targeting != null) {
            for (Map.Entry<String, String> entry : targeting.entrySet()) {
                request.addCustomTargeting(entry.getKey(), entry.getValue());
            }
        }
        view.loadAd(request.build());
    }
}
