package com.dorbeza.fragments;

import com.config.AdsA9Config;
import com.config.AppConfig;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.selrator.IMainApp;

/**
 * The app's gallery: its photos with an ad page after every few of them (as the A9 ads config
 * sets), counted without the ad pages.
 */
public class GalleryFragment extends com.evrerel.flagship.features.photos.GalleryFragment {
    private AdGalleryPagerAdapterWrapper wrapper;

    @Override
    public void showGallery(ArticleModel article) {
        super.showGallery(article);
        if (adapter == null || attachedImages == null || attachedImages.isEmpty() || getActivity() == null) {
            return;
        }
        AppConfig appConfig = (AppConfig) ((IMainApp) getActivity().getApplicationContext()).getConfigManager().getAppConfig();
        AdsA9Config a9 = appConfig.getAdsA9Config();
        if (a9 == null) {
            return;
        }
        wrapper = new AdGalleryPagerAdapterWrapper(getActivity(), adapter, article, attachedImages, a9);
        pager.setAdapter(wrapper);
        pager.setCurrentItem(wrapper.displayItems.indexOf(attachedImages.get(currentPosition)));
    }

    @Override
    public void onPageSelected(int position) {
        if (wrapper == null) {
            super.onPageSelected(position);
            return;
        }
        Object item = wrapper.displayItems.get(position);
        int source = wrapper.sourceItems.indexOf(item);
        // an ad page keeps the count of the photo before it
        if (source >= 0) {
            super.onPageSelected(source);
        }
    }
}
