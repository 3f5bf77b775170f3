/*
 * Binds a big-box ad slot on a section front. Nothing happens unless the item is an ad, ads are
 * enabled in the app config, and the edition is not ad-free. Without an A9 setting that asks for
 * A9, the parent's binding runs. Otherwise the code builds an ad unit path from the configured
 * unit and the item's commercial node, takes the first configured section size and builds
 * targeting. It then inflates a labeled wrapper and stores its container as a view tag, so the
 * next loadAd can clear it. Finally it sends an A9 request into the container or shows a
 * placeholder image.
 */
package com.dorbeza.ads.sections;

import util.StringUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.config.AdsA9SlotUUIDType;
import com.config.AppConfig;
import com.dorbeza.ads.A9AdUtil;
import com.main.paywall.util.NavigaHelper;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.ads.sections.AdBigBoxView;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdDimension;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.AdsUtil;
import com.evrerel.adsinf.BannerAds;
import com.evrerel.flagship.features.sections.model.AdItem;
import com.evrerel.flagship.features.sections.model.AdProperties;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;

import java.util.HashMap;
import java.util.List;

public class LatAdBigBoxView extends AdBigBoxView {

    public LatAdBigBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void bind(BaseFeatureItem adItem, boolean setPosition, boolean rerender, boolean fromUserNavigation) {
        // Items that are not AdItem leave the view exactly as it was.
        if (adItem instanceof AdItem) {
            AppConfig appCnf = (AppConfig) ((DefaultConfigManager) ((IMainApp) getContext().getApplicationContext())
                    .getConfigManager()).getAppConfig();
            AdsConfig adsConf = appCnf.getAds();
            boolean isEditionFree = NavigaHelper.getInstance().isAdFree();

            // A missing ads config, disabled ads or an ad-free edition returns with no binding, so
            // earlier content stays in place.
            if (adsConf != null && adsConf.getEnabled() && !isEditionFree) {

                // A null A9 config is treated like A9 being off, which also keeps the later
                // getA9Config() calls in this branch from running on null.
                if (appCnf.getA9Config() == null || !appCnf.getA9Config().shouldUseA9()) {
                    super.bind(adItem, setPosition, rerender, fromUserNavigation);
                } else {
                    // Runs before removeAllViews so that ad views in the container from the
                    // previous bind are removed first.
                    loadAd();
                    String adUnit = adsConf.getAdUnitId();

                    AdItem ad = (AdItem)adItem;
                    AdProperties p = ad.getProperties();

                    if (p != null) {
                        String commercialNode = ad.getCommercialNode();
                        // A null node becomes empty; a node without a leading slash gets one, so
                        // "news/local" becomes "/news/local" and is appended to the unit.
                        String parentalNode = commercialNode == null ? "" : commercialNode;
                        if (parentalNode.length() > 0 && !parentalNode.startsWith("/"))
                            parentalNode = "/" + parentalNode;

                        // The unit is left unchanged if it or the node is empty, so no stray slash
                        // is appended.
                        if (!TextUtils.isEmpty(adUnit) && !TextUtils.isEmpty(parentalNode)) {
                            adUnit = StringUtils.concat(adUnit, parentalNode);
                        }
                    }

                    // Only the first size for index 0 is used; with no sizes, w and h stay 0 and
                    // the slot lookup is made for 0x0.
                    List<AdDimension> dims = AdsUtil.getAdSizes(0, adsConf.getSectionFrontsAdSizes());
                    int w = 0;
                    int h = 0;
                    if (dims != null && dims.size() > 0) {
                        w = dims.get(0).getW();
                        h = dims.get(0).getH();
                    }
                    String a9SlotUUID = appCnf.getA9Config().getSlotUuid(AdsA9SlotUUIDType.SECTION, w, h);

                    HashMap<String, String> tradeMap = buildTargetingParams(adsConf, p, getContext());

                    String pageUrl = ad.getPageUrl();
                    int placeholderResId = appCnf.getOfflineViewResId(adsConf.getSectionFrontsAdSizes(), 0, false);
                    // Inflating with attachToRoot true returns this view, so the container is then
                    // looked up inside it; the label and container of an earlier bind go first.
                    removeAllViews();
                    ViewGroup adContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.ad_label_wrapper, this, true);
                    adContainer = adContainer.findViewById(R.id.ad_container);
                    // Saved so that loadAd can find this container on the next bind.
                    setTag(R.id.ad_container, adContainer);
                    boolean isNeedA9Ad = AdsUtil.shouldRequestA9Ad(getContext(), 0, adsConf.getSectionFrontsAdSizes());
                    // A request goes out only when a slot UUID exists for this size and AdsUtil
                    // allows an A9 request; otherwise the offline placeholder resource is shown.
                    if (isNeedA9Ad && a9SlotUUID != null) {
                        Context appCtx = getContext();
                        boolean a9Disabled = appCnf.getA9Config().isA9Disabled();
                        // Locking on the A9AdUtil class object runs one request at a time among
                        // all callers that lock on it.
                        synchronized (A9AdUtil.class) {
                            A9AdUtil.sendA9DtbAdRequest(appCtx, w, h, a9SlotUUID, adUnit, tradeMap, pageUrl, adContainer, fromUserNavigation, placeholderResId, true, a9Disabled);
                        }
                    } else {
                        A9AdUtil.showFallbackImage(adContainer, placeholderResId);
                    }
                }
            }
        }
    }

    @Override
    public final void loadAd() {
        // The tag is null until the first A9 bind, so nothing is removed then.
        Object container = getTag(R.id.ad_container);
        if (container instanceof ViewGroup)
            BannerAds.removeAdViews((ViewGroup) container);
    }
}
