/*
 * A gallery ad view that requests a 300x250 A9 ad when loadAd is called and removes its ad views
 * again in release. loadAd reads the app configuration, builds the ad unit from the configured
 * base ID plus the suffix carried by the AdGalleryViewInfo, and sends the request along with that
 * info's GUID.
 */
package com.dorbeza.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.config.AdsA9SlotUUIDType;
import com.config.AppConfig;
import com.dorbeza.ads.A9AdUtil;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.BannerAds;
import com.evrerel.flagship.features.articles.AdView;
import com.evrerel.flagship.features.articles.AdViewInfo;

import java.util.Collections;

public class AdGalleryView extends FrameLayout implements AdView
{
  /**
   * The context-and-attributes constructor is what lets the view be inflated from an XML layout.
   */
  public AdGalleryView(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public View getView()
  {
    return this;
  }

  @Override
  public void release()
  {
    BannerAds.removeAdViews(this);
  }

  @Override
  public void loadAd(AdViewInfo adViewInfo)
  {
    // Callers must pass an AdGalleryViewInfo; any other AdViewInfo fails here with a
    // ClassCastException.
    AdGalleryViewInfo adGalleryViewInfo = (AdGalleryViewInfo) adViewInfo;
    AppConfig appConfig = (AppConfig) ((DefaultConfigManager) ((IMainApp) getContext().getApplicationContext())
      .getConfigManager()).getAppConfig();

    AdsConfig adsConfig = appConfig.getAds();
    String slotId = appConfig.getAdsA9Config().getSlotUuid(AdsA9SlotUUIDType.GALLERY, 300, 250);
    String adUnit = adsConfig.getAdUnitId() + adGalleryViewInfo.adUnitSuffix;
    String guid = adGalleryViewInfo.guid;

    // When the config has no gallery slot for 300x250, no request is made; otherwise calls from
    // these views are serialized on the A9AdUtil class lock.
    if (slotId != null)
    {
      synchronized (A9AdUtil.class)
      {
        A9AdUtil.sendA9DtbAdRequest(getContext(), 300,
          250, slotId, adUnit, Collections.EMPTY_MAP, guid, this,
          false, R.drawable.default_ad_300x250, true, appConfig.getAdsA9Config().isTestMode());
      }
    }
  }
}
