/*
 * Decides where ads go inside an article and builds the targeting parameters for each ad slot.
 * getAdPositions reads the app's ads config and returns no positions when that config is missing
 * or disabled, or when the user is ad-free. Otherwise it places an optional top ad at item index
 * 0, inline ads after counted text paragraphs, and an optional footer ad after the last item. Each
 * slot gets an AdViewInfoImpl whose parameters come from buildAdParams, which layers several
 * key-value maps into one. The keys of the returned SparseArray are item indices where ad views
 * are inserted.
 */
package com.selrator.ads.articles;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.main.paywall.util.NavigaHelper;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.ads.AdInfo;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.AdsUtil;
import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.AdView;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.KickerModel;
import com.evrerel.flagship.features.articles.models.TextItem;
import com.evrerel.flagship.features.sections.SectionApplication;
import com.evrerel.flagship.json.AdsAdditionalProperties;
import com.evrerel.flagship.json.NativeContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WlAdInjector implements AdInjector {

    public final LayoutInflater inflater;
    public final boolean isPhone;
    public final AdInfo adInfo;
    /**
     * When non-null, this replaces the content id of every slot built by getAdPositions,
     * overriding both the native content and adInfo.
     */
    public final String adPath;
    public final Context context;

    public WlAdInjector(Context context, boolean isPhone, AdInfo adInfo, String adPath) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.isPhone = isPhone;
        this.adInfo = adInfo;
        this.adPath = adPath;
    }

    @Override
    public final AdView createAdView(ViewGroup viewGroup) {
        // The view is inflated without attaching it, so the caller adds it to the parent. The
        // layout root must be this package's AdBigBoxView, or the cast throws ClassCastException.
        AdBigBoxView adView = (AdBigBoxView) inflater.inflate(R.layout.article_ad_big_box, viewGroup, false);
        adView.setIsPhone(isPhone);
        return adView;
    }

    @Override
    public final SparseArray getExtraAdPositions(ArticleModel article) {
        return new SparseArray<>();
    }

    /**
     * Later putAll calls overwrite earlier keys, so the precedence is additional properties over
     * common params over slot params over defaults. For example, default {pos=a} with slot {pos=b}
     * yields pos=b.
     */
    public final HashMap buildAdParams(int adIndex, AdsConfig adsConfig, String sectiontMapping, String sectionName, AdsAdditionalProperties adsAdditionalProperties) {
        HashMap localAdParams = new HashMap();
        //Default ads  parameters
        Map<String, String> defaultAdsParams =  adsConfig.getDefaultArticlesAdParams();
        if(defaultAdsParams!= null && !defaultAdsParams.isEmpty()) {
            localAdParams.putAll(defaultAdsParams);
        }
        //Ad slot params
        List<Map<String, String>> adSlotsParams = adsConfig.getDefaultArticlesAdSlotParams();

        if( adSlotsParams != null && adSlotsParams.size() > 0 ) {
            // An adIndex past the end of the slot list adds no slot params; with 3 slot maps,
            // adIndex 3 gets only default, common and additional ones.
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
            // The properties object is turned into JSON and parsed back as a flat String map. A
            // null object serializes to "null", which parses to null and is skipped. A value that
            // is not a JSON primitive makes parsing throw, and the catch keeps the earlier layers
            // as the result.
            Gson g = new Gson();
            String propertiesStr = g.toJson(adsAdditionalProperties);
            // serilalize AdsAdditionalProperties object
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
        if (adInfo != null) {
            inflater.getContext();
        }

        return localAdParams;
    }

    @Override
    public final SparseArray getAdPositions(ArticleModel articleModel) {
        SparseArray adPositions = new SparseArray<>(1);
        Context context = inflater.getContext();
        // The casts require the application to implement IMainApp and its config manager to be a
        // DefaultConfigManager.
        AdsConfig adsConfig = ((DefaultConfigManager) ((IMainApp) context.getApplicationContext()).getConfigManager()).getAppConfig().getAds();
        boolean isAdFree = NavigaHelper.getInstance().isAdFree();
        if (adsConfig == null || !adsConfig.getEnabled() || isAdFree) {
            return adPositions;
        }

        // content meta
        String contentId =  new String();
        AdsAdditionalProperties additionalProperties = null;
        String sectionId = null;
        String pageTitle = null;

        NativeContent nativeContent = articleModel.nativeContent;
        if (nativeContent != null) {
            additionalProperties = nativeContent.getAdsAdditionalProperties();
            pageTitle = nativeContent.getPageTitle();
            contentId = nativeContent.getContentId();
            sectionId = nativeContent.getSectionId();
        }
        ArrayList elementModels = articleModel.items;

        if (adInfo != null) {
            // override  content meta
            contentId = adInfo.getContentId(articleModel);
        }
        int minParagraphsBeforeFirstAd = adsConfig.getMinTextParagraphsForFirstAd();
        int minParagraphsBetweenAds = adsConfig.getMinTextParagraphsBetweenAds();
        int maxAdsPerArticle = adsConfig.getMaxNumberOfAdsPerArticle();

        if (this.adPath != null) {
            contentId = this.adPath;
        }

        // A cap of zero or less suppresses every ad, including the top and footer ones.
        if (maxAdsPerArticle <= 0) {
            return adPositions;
        }
        int adsAdded = 0;

        // The top slot counts toward the cap even when no ad size is available for index 0,
        // because adsAdded becomes 1 either way.
        if (adInfo != null && adInfo.isTopAdEnabled()) {
            boolean addAd = AdsUtil.hasAdSize(context, 0,
                    adsConfig.getArticlesAdSizes()) || adInfo.alwaysShowAds();
            if (addAd) {
                int paywallAdPosition = 0;

                String dfpPath = AdsUtil.getDfpPath(0, adsConfig.getPositionsMappings());
                AdViewInfoImpl adViewInfo = new AdViewInfoImpl(0, 0,
                        contentId, pageTitle, buildAdParams(0, adsConfig, dfpPath, sectionId, additionalProperties));
                adPositions.put(paywallAdPosition, adViewInfo);
            }
            adsAdded = 1;
        }

        if (adsAdded < maxAdsPerArticle) {
            // The first inline ad waits for one paragraph more than the configured minimum. With
            // before=2 and between=3, ads follow the 3rd, 6th and 9th paragraphs.
            int paragraphsBeforeNextAd = minParagraphsBeforeFirstAd > 0 ?
                    minParagraphsBeforeFirstAd + 1 : minParagraphsBetweenAds;

            // This size check counts all items, kickers included, so it is only a coarse
            // precondition. The loop still counts paragraphs only.
            if (paragraphsBeforeNextAd > 0 && elementModels != null && paragraphsBeforeNextAd <= elementModels.size()) {
                int paragraphsCount = 0;
                for (int i = 0; i < elementModels.size(); i++) {
                    Object element = elementModels.get(i);
                    // only text paragraphs count, kickers excluded
                    if (element instanceof TextItem && !(element instanceof KickerModel)) {
                        paragraphsCount++;
                        if (paragraphsCount == paragraphsBeforeNextAd) {
                            //check if we have any ads size to draw
                            boolean addAd = AdsUtil.hasAdSize(context, adsAdded,
                                    adsConfig.getArticlesAdSizes()) || adInfo != null && adInfo.alwaysShowAds();
                            if (addAd) {
                                String dfpPath = AdsUtil.getDfpPath(adsAdded, adsConfig.getPositionsMappings());
                                // the last slot is left for the footer ad
                                if (adsAdded == (maxAdsPerArticle - 1) && adsConfig.getEnableInlineFooterAdInArticles() != null && adsConfig.getEnableInlineFooterAdInArticles()) {
                                    break;
                                }
                                AdViewInfoImpl adViewInfo = new AdViewInfoImpl(adsAdded, 0,
                                        contentId, pageTitle, buildAdParams(adsAdded, adsConfig, dfpPath, sectionId, additionalProperties));
                                // The ad goes right after the triggering paragraph. In items
                                // [kicker, p, p, p] with a threshold of 3, the third paragraph is
                                // at i=3, so the key is 4.
                                adPositions.put(i + 1, adViewInfo);
                            }
                            // The slot index advances even when no ad was added, so a missing size
                            // for one index skips that slot rather than retrying it at the next
                            // paragraph.
                            adsAdded++;
                            paragraphsBeforeNextAd += minParagraphsBetweenAds;
                        }
                    }

                    // With a between value of zero or less, the threshold never grows, so the loop
                    // ends right after the first inline slot.
                    if (adsAdded == maxAdsPerArticle || (minParagraphsBetweenAds <= 0 && paragraphsCount >= paragraphsBeforeNextAd)) {
                        break;
                    }
                }
            }
        }

        if (adsConfig.getEnableInlineFooterAdInArticles() != null
                && adsConfig.getEnableInlineFooterAdInArticles()) {
            // The footer uses the last position-mapping index, or 0 when there are no mappings.
            // Its second AdViewInfoImpl argument is 1, where every other slot passes 0.
            int additionalBackgroundAdAdsPosition = 1;
            int footerAdIndex = 0;
            if (adsConfig.getPositionsMappings() != null && !adsConfig.getPositionsMappings().isEmpty()) {
                footerAdIndex = adsConfig.getPositionsMappings().size() - 1;
            }
            String dfpPath = AdsUtil.getDfpPath(footerAdIndex, adsConfig.getPositionsMappings());
            if (elementModels != null && elementModels.size() > 0) {
                // The footer key equals the item count, just past the last item. An inline ad
                // triggered by the last item has the same key and is replaced by the footer. The
                // footer is not counted against the cap.
                int additionalFooterPosition = elementModels.size();
                AdViewInfoImpl adViewInfo = new AdViewInfoImpl(footerAdIndex, additionalBackgroundAdAdsPosition,
                        contentId, pageTitle, buildAdParams(footerAdIndex, adsConfig, dfpPath, sectionId, additionalProperties));
                adPositions.put(additionalFooterPosition, adViewInfo);
            }
        }
        return adPositions;
    }

    @Override
    public final boolean isAdInjectionEnabled() {
        // Returns false unless the application is a SectionApplication.
        if (this.context.getApplicationContext() instanceof SectionApplication) {
            return ((SectionApplication) this.context.getApplicationContext()).isAdInjectionEnabled();
        }
        return false;
    }
}
