/*
 * Shows a gallery of images with ad pages mixed in, by wrapping an existing pager adapter. The
 * constructor builds displayItems once, inserting Ad9AdapterItem markers among the source images
 * according to the ad settings and interval, and getCount reports that longer list. For each page
 * position, instantiateItem and destroyItem either handle an ad view themselves or map the
 * position back to the image's index in sourceItems and delegate to the wrapped adapter, so the
 * wrapped adapter only receives source positions.
 */
package com.dorbeza.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.config.AdsA9Config;
import com.config.AppConfig;
import com.main.paywall.util.NavigaHelper;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.BaseApplication;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.flagship.features.articles.AdView;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AttachedImageItem;
import com.evrerel.flagship.json.NativeContent;

import java.util.ArrayList;
import java.util.List;

public class AdGalleryPagerAdapterWrapper extends PagerAdapter
{
  public final PagerAdapter wrappedAdapter;
  /**
   * Source images plus ad markers in display order; when ads are off or the interval is not
   * positive this is the same list object as sourceItems.
   */
  public final List displayItems;

  public final List sourceItems;
  public final int sourceCount;

  public final LayoutInflater inflater;
  public final int adInterval;

  public Object firstItem;

  public final ArticleModel article;


  public AdGalleryPagerAdapterWrapper(FragmentActivity context, PagerAdapter wrappedAdapter, ArticleModel article,
    List sourceItems, AdsA9Config adsA9Config)
  {
    this.wrappedAdapter = wrappedAdapter;
    this.sourceItems = sourceItems;
    inflater = LayoutInflater.from(context);

    AppConfig appConfig = (AppConfig) ((DefaultConfigManager) ((IMainApp) context.getApplicationContext())
      .getConfigManager()).getAppConfig();

    AdsConfig adsConfig = appConfig.getAds();
    boolean isAdFree = NavigaHelper.getInstance().isAdFree();
    boolean isAdsEnabled = adsConfig != null && adsConfig.getEnabled() && !isAdFree && !((BaseApplication) context.getApplicationContext()).isAdsSuppressed() ;

    adInterval = adsA9Config.getGalleryAdInterval();
    boolean hasAdOnce = adsA9Config.isGalleryAdShownOnce();

    this.article = article;

    List resultList = sourceItems;

    if (isAdsEnabled && adInterval > 0)
    {
      // Single-ad mode inserts one ad at index adInterval; no ad is inserted
      // when adInterval exceeds the number of images.
      if(hasAdOnce){
        // The images are copied so the ad can be inserted without changing sourceItems; an
        // interval equal to the image count is still allowed and appends the ad at the end, e.g. 3
        // images with interval 3 give image, image, image, ad.
        resultList = new ArrayList(sourceItems);
        if (adInterval <= sourceItems.size())
        {
          resultList.add(adInterval, new Ad9AdapterItem());
        }
      }else{
        // Insert an ad after every adInterval images
        resultList = new ArrayList();
        for (int itemIndex = 0; itemIndex < sourceItems.size(); itemIndex++)
        {
          resultList.add(sourceItems.get(itemIndex));
          // With 7 images and interval 3, ads follow the 3rd and 6th images, giving 9 pages with
          // ads at positions 3 and 7; no ad follows a final partial group.
          if ((itemIndex + 1) % adInterval == 0)
          {
            resultList.add(new Ad9AdapterItem());
          }
        }
      }
    }
    displayItems = resultList;
    sourceCount = sourceItems.size();

    // The source list must be non-empty, since get(0) throws on an empty list.
    firstItem = sourceItems.get(0);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    View view = (View) object;
    // Ad pages are handled here: the ad is released and its view removed from the container, and
    // the wrapped adapter is not called.
    if (view instanceof AdView)
    {
      ((AdView) view).release();
      container.removeView(view);
    }
    else
    {
      Object item = displayItems.get(position);
      // indexOf matches by equality, so equal images resolve to the first matching index.
      int sourcePosition = sourceItems.indexOf(item);
      wrappedAdapter.destroyItem(container, sourcePosition, object);
    }
  }

  @Override
  public int getCount()
  {
    return displayItems.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    if (displayItems.get(position) instanceof Ad9AdapterItem)
    {
      // Ad pages are inflated from a layout and added to the container directly; the request uses
      // the article's ad unit suffix and its native content GUID, or an empty GUID when the
      // article has no native content.
      AdGalleryView adView = (AdGalleryView) inflater.inflate(R.layout.gallery_ad_big_box, container, false);
      container.addView(adView);
      String guid = "";
      NativeContent nat = article.nativeContent;
      if (nat != null)
      {
        guid = nat.getGuid();
      }
      adView.loadAd(new AdGalleryViewInfo(article.adUnitSuffix, guid));
      return adView;
    }
    else
    {
      AttachedImageItem item = (AttachedImageItem) displayItems.get(position);
      int sourcePosition = sourceItems.indexOf(item);
      return wrappedAdapter.instantiateItem(container, sourcePosition);
    }
  }

  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    return wrappedAdapter.isViewFromObject(view, object);
  }

  /**
   * Placeholder stored in displayItems and recognized by instanceof in instantiateItem.
   */
  public class Ad9AdapterItem
  {
  }
}
