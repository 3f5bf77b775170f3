/*
 * Shows an Ad Manager banner in a footer container, built from the footer ad config that the
 * application's IMainApp config manager supplies. setAdUnit and loadAd each replace the current
 * banner with a new request. setVisible shows the container only while a banner exists, and
 * destroy removes the banner.
 */
package com.selrator.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.flagship.features.articles.recycler.FooterAd;
import com.selrator.IMainApp;

import java.util.Map;

/**
 * The banner pinned under a screen's content (in its footer container), from the footer ad
 * configuration: a 320x50 Ad Manager banner, requested again for each section or article.
 */
public class DfpFooterAd implements FooterAd {
    private final Context context;
    private final ViewGroup container;
    /**
     * Sent as the "screen" targeting value on every request: main when true, article otherwise.
     */
    private final boolean isMainScreen;
    /**
     * The live banner, or null before the first request and after destroy.
     */
    private PublisherAdView adView;
    /**
     * The ad unit path that requests use. It starts as the configured unit and is replaced by
     * setAdUnit.
     */
    private String adUnit;

    public DfpFooterAd(Context context, ViewGroup container, boolean isMainScreen) {
        this.context = context;
        this.container = container;
        this.isMainScreen = isMainScreen;
        AdsConfig footer = config();
        adUnit = footer == null ? null : footer.getAdUnitId();
    }

    private AdsConfig config() {
        Context app = context.getApplicationContext();
        // The config is read again on each call, so a changed footer config applies to the next
        // request; an application that is not an IMainApp gives no config and therefore no ads.
        return app instanceof IMainApp ? ((IMainApp) app).getConfigManager().getAppConfig().getFooterAd() : null;
    }

    @Override
    public void setVisible(boolean visible) {
        if (container != null) {
            container.setVisibility(visible && adView != null ? View.VISIBLE : View.GONE);
        }
    }

    /** Uses adSlotId (below the configured ad unit) for the next requests and requests an ad. */
    public void setAdUnit(String adSlotId, Map<String, String> targeting) {
        AdsConfig footer = config();
        String base = footer == null ? null : footer.getAdUnitId();
        // Joins the paths with a slash, so base a/b and slot c give a/b/c. When one side is
        // missing the other is used alone; when both are missing adUnit is null and loadAd then
        // returns at once.
        adUnit = base == null ? adSlotId : adSlotId == null ? base : base + "/" + adSlotId;
        loadAd(null, targeting);
    }

    /** Requests a banner for the section (its ad key below the ad unit) with the given targeting. */
    public void loadAd(String sectionAdKey, Map<String, String> targeting) {
        AdsConfig footer = config();
        // This check comes before destroy, so a disabled or missing config leaves any banner
        // already shown in place.
        if (container == null || footer == null || !footer.getEnabled() || adUnit == null) {
            return;
        }
        // Keeps a single banner in the container: the previous one is removed and destroyed before
        // the new one is made.
        destroy();
        adView = new PublisherAdView(context);
        // The section key goes one level below adUnit, so a/b/c with key sports requests
        // a/b/c/sports.
        adView.setAdUnitId(sectionAdKey == null ? adUnit : adUnit + "/" + sectionAdKey);
        adView.setAdSizes(AdSize.BANNER);
        PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
        if (targeting != null) {
            for (Map.Entry<String, String> entry : targeting.entrySet()) {
                request.addCustomTargeting(entry.getKey(), entry.getValue());
            }
        }
        // Added after the caller's targeting entries.
        request.addCustomTargeting("screen", isMainScreen ? "main" : "article");
        container.addView(adView);
        // The container is shown before the ad has loaded.
        container.setVisibility(View.VISIBLE);
        adView.loadAd(request.build());
    }

    public void destroy() {
        // A second call does nothing, because adView is null by then.
        if (adView != null) {
            container.removeView(adView);
            adView.destroy();
            adView = null;
        }
    }
}
