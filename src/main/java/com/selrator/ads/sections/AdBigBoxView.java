/*
 * A frame layout used as a big-box ad view in section page builders. It holds the AdInfo and
 * listener set by its factory and delegates loading to BannerAds when requestAd is called. When
 * bound to an item that is not an AdItem, it paints a background. buildTargetingParams merges
 * section defaults, the first slot's params, common params and item-specific properties into one
 * targeting map, with later layers overwriting earlier keys.
 */
package com.selrator.ads.sections;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.main.paywall.util.NavigaHelper;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.ads.AdInfo;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.BannerAds;
import com.evrerel.flagship.features.pagebuilder.AdView;
import com.evrerel.flagship.features.pagebuilder.AdViewListener;
import com.evrerel.flagship.features.sections.model.AdItem;
import com.evrerel.flagship.features.sections.model.AdProperties;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdBigBoxView extends FrameLayout implements AdView {
    public AdInfo adInfo;
    public AdViewListener adViewListener;

    /**
     * This (Context, AttributeSet) constructor is the one LayoutInflater calls when the view is
     * created from XML.
     */
    public AdBigBoxView(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(BaseFeatureItem item, boolean isLastInStream, boolean isOnlyItem, boolean hasCommentsCount) {
        if (item instanceof AdItem) {
            Context context = getContext();
            AdsConfig adsConfig = ((DefaultConfigManager) ((IMainApp) context.getApplicationContext()).getConfigManager()).getAppConfig().getAds();
            NavigaHelper.getInstance().isAdFree();
            if (adsConfig != null) {
                adsConfig.getEnabled();
            }
        } else {
            // Only non-ad items get this background drawable.
            setBackgroundResource(R.drawable.bigbox_ad_background_bitmap);
        }
    }

    /**
     * adsConfig is dereferenced directly, so it must be non-null. Precedence runs item properties
     * over common over slot over defaults.
     */
    public final HashMap buildTargetingParams(AdsConfig adsConfig, AdProperties adsAdditionalProperties, Context context) {
        HashMap localAdParams = new HashMap();
        //Default ads  parameters
        Map<String, String> defaultAdsParams =  adsConfig.getDefaultSectionsAdParams();
        if(defaultAdsParams!= null && !defaultAdsParams.isEmpty()) {
            localAdParams.putAll(defaultAdsParams);
        }
        //Ad slot params, sections always use the first slot
        int adIndex = 0;
        List<Map<String, String>> adSlotsParams = adsConfig.getDefaultSectionsAdSlotParams();

        if( adSlotsParams != null && adSlotsParams.size() > 0 ) {
            if (adIndex < adSlotsParams.size()) {
                Map<String, String> contenSlottParams = adSlotsParams.get(adIndex);
                if (contenSlottParams != null && !contenSlottParams.isEmpty()) {
                    localAdParams.putAll(contenSlottParams);
                }
            }
        }
        //Common ad params

        Map<String, String> commonParams = adsConfig.getDefaultCommonAdParams();
        if(commonParams!= null && !commonParams.isEmpty()) {
            localAdParams.putAll(commonParams);
        }
        // Additional properties params
        try {
            // The properties go through the same Gson round trip to a flat String map. Null
            // properties become "null", parse to null and are skipped, and a parse failure leaves
            // the earlier layers in place.
            Gson g = new Gson();
            String propertiesStr = g.toJson(adsAdditionalProperties);
            // serilalize AdProperties object
            if( !TextUtils.isEmpty(propertiesStr)) {
                Map<String, String> additionalProps = (Map<String, String>) g.fromJson(propertiesStr, new TypeToken<Map<String, String>>() {
                }.getType());
                // map to Key - value map
                if (additionalProps != null && !additionalProps.isEmpty()) {
                    localAdParams.putAll(additionalProps);
                }
            }
        } catch (Exception e) {

        }

        return localAdParams;

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final void requestAd() {
        // requestAd and loadAd both end in BannerAds.load with this view. loadAd is public, so it
        // can also be called directly.
        loadAd();
    }

    public void loadAd() {
        BannerAds.load(this);
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public void setAdViewListener(AdViewListener adViewListener) {
        this.adViewListener = adViewListener;
    }
}
