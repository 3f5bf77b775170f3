/*
 * Loads the article big-box ad through one of four paths, chosen from app config: the parent
 * class's loading, a fallback image, a Teads slot that only hides the ad label, or an A9-backed
 * publisher request. loadAd gathers the ad unit, size, slot uuid and targeting for the view's
 * position. It then inflates the labeled wrapper and tags its container so that adCleanup can
 * later find and remove the ad views.
 */
package com.dorbeza.ads.articles;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.config.AdsA9SlotUUIDType;
import com.config.AppConfig;
import com.config.TeadsAds;
import com.dorbeza.LatApp;
import com.dorbeza.ads.A9AdUtil;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.ads.articles.AdBigBoxView;
import com.selrator.ads.articles.AdViewInfoImpl;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdDimension;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.AdsUtil;
import com.evrerel.adsinf.BannerAds;
import com.evrerel.adsinf.PositionsMappings;
import com.evrerel.flagship.features.articles.AdViewInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LatAdBigBoxView extends AdBigBoxView {

    public LatAdBigBoxView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void loadAd(final AdViewInfo adViewInfo) {
        // This requires the application to implement IMainApp with a DefaultConfigManager and an
        // AppConfig; any other type throws ClassCastException.
        final AppConfig config = (AppConfig) ((DefaultConfigManager) ((IMainApp) getContext().getApplicationContext()).getConfigManager()).getAppConfig();
        final AdsConfig adsConfig = config.getAds();
        // When ads are disabled nothing is loaded, and any existing children are left as they are.
        if(adsConfig == null || !adsConfig.getEnabled()) {
            return;
        }
        if(config.getA9Ads() == null || !config.getA9Ads().isEnabled()) {
            // Without A9 the parent class handles loading, and the cleanup below is skipped.
            super.loadAd(adViewInfo);
            return;
        }
        // Earlier ad views and their wrapper are removed first, so reloading this view does not
        // stack them and the lookup below finds the new container.
        adCleanup();
        removeAllViews();
        AdViewInfoImpl adViewInfoImpl = (AdViewInfoImpl) adViewInfo;
        final int position = adViewInfoImpl.position;
        final String suffixAdUnit = adViewInfoImpl.adUnitSuffix;
        String mAdUnit = adsConfig.getAdUnitId();
        // The ad unit is the base id with the suffix appended, or the base id alone if either part
        // is null.
        String adUnitId = (mAdUnit == null || suffixAdUnit == null) ? mAdUnit : mAdUnit + suffixAdUnit;
        final List adSizes = AdsUtil.getAdSizes(position, adsConfig.getArticlesAdSizes());
        // Only the first configured size is used. With no sizes the result is 0x0, which would
        // make sendA9DtbAdRequest throw if it were reached.
        final int adW = (adSizes == null || adSizes.size() <= 0) ? 0 : ((AdDimension) adSizes.get(0)).getW();
        final int adH = (adSizes == null || adSizes.size() <= 0) ? 0 : ((AdDimension) adSizes.get(0)).getH();


        final String slotUuid = config.getA9Ads().getSlotUuid(AdsA9SlotUUIDType.ARTICLE, adW, adH);
        final HashMap mCustomParams = adViewInfoImpl.customParams;
        // The mapping for this position must exist, or this line throws a NullPointerException.
        final String pos = ((PositionsMappings) adsConfig.getPositionsMappings().get(position)).getPos();
        if (mCustomParams != null && !TextUtils.isEmpty(pos)) {
            // This writes into the map held by adViewInfo, so the pos entry stays in it for later
            // loads.
            mCustomParams.put("pos", pos);
        }
        final String contentURL = adViewInfoImpl.contentUrl;


        // This resource serves as the fallback both for a disabled position and inside the A9
        // request.
        int offlineViewResId = config.getOfflineViewResId(adsConfig.getSectionFrontsAdSizes(), position, true);
        // Inflating with attach set to true returns this view, so the lookups below search the
        // newly added wrapper.
        ViewGroup viewWrapper = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.ad_label_wrapper, this, true);
        final ViewGroup adLayout = (ViewGroup) viewWrapper.findViewById(R.id.ad_container);
        final TextView adLabel = (TextView) viewWrapper.findViewById(R.id.ad_label_view);
        //setup tag view so that it can be handled in adCleanup method.
        setTag(R.id.ad_container, adLayout);

        // A disabled position or a missing slot uuid shows the fallback image and sends no
        // request.
        if (!AdsUtil.isAdEnabled(getContext(), position, adsConfig.getSectionFrontsAdSizes()) || slotUuid == null) {
            A9AdUtil.showFallbackImage(adLayout, offlineViewResId);
        } else{

            TeadsAds teadsAds = config.getTeadsAds();

           // a slot whose params match a Teads param set only hides the ad label and loads nothing
           if (teadsAds != null && teadsAds.isEnabled() && !((LatApp) this.getContext().getApplicationContext()).isAdFree()) {
               teadsAds.getSettings();
               List<Map<String,String>> valueList = teadsAds.getAdSlotParams();

               if(adsConfig.getDefaultArticlesAdSlotParams() != null && !adsConfig.getDefaultArticlesAdSlotParams().isEmpty()){
                   // The Teads check runs only for positions that have default slot params. Each
                   // Teads key must exist in tempMap, or get returns null and equals throws.
                   if (position < adsConfig.getDefaultArticlesAdSlotParams().size()) {
                       Map<String, String> tempMap = (Map<String, String>) adsConfig.getDefaultArticlesAdSlotParams().get(position);
                       for (Map<String, String> entry : valueList) {

                           for (Map.Entry mapEntry : entry.entrySet()) {
                               // A match on any single key/value pair is enough.
                               if (tempMap.get(mapEntry.getKey()).equals(mapEntry.getValue())) {

                                   // On a match the ad label is hidden and no A9 request is made,
                                   // which leaves the container empty.
                                   adLabel.setVisibility(View.GONE);

                                   return;
                               }
                           }
                       }
                   }
               }

           }

            boolean sampleMode = config.getA9Ads().isSampleMode();
            // This is the same monitor that the static synchronized method uses, so this block and
            // the call hold one lock.
            synchronized (A9AdUtil.class) {
                // Passing true for a9ApiFailedTest makes an A9 failure fall back to a plain
                // publisher request, and passing false for the home-card flag keeps the spinner
                // and the A9 call.
                A9AdUtil.sendA9DtbAdRequest(getContext(), adW, adH, slotUuid, adUnitId, mCustomParams, contentURL,
                        adLayout, false, offlineViewResId, true, sampleMode);
            }
        }
    }

    @Override
    public final void adCleanup() {
        // The tag is set only by the A9 path of loadAd, so before such a load no ad views are
        // removed.
        Object localObject = getTag(R.id.ad_container);
        if ((localObject instanceof ViewGroup)) {
            BannerAds.removeAdViews((ViewGroup) localObject);
        }
    }


}
