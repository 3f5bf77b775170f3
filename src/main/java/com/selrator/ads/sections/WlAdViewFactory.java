/*
 * Creates big-box ad views for section pages by inflating a layout. When the inflated root is an
 * AdBigBoxView, the factory hands it the shared AdInfoImpl and listener it was built with.
 */
package com.selrator.ads.sections;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorbeza.LatApp;
import com.dorbeza.ads.AdInfoImpl;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.pagebuilder.AdView;
import com.evrerel.flagship.features.pagebuilder.AdViewFactory;
import com.evrerel.flagship.features.pagebuilder.AdViewListener;

public class WlAdViewFactory implements AdViewFactory {
    public final LayoutInflater inflater;
    public final AdInfoImpl adInfo;
    public final AdViewListener adViewListener;

    public WlAdViewFactory(LatApp latApp, AdInfoImpl info, AdViewListener listener) {
        // The inflater uses the application context, so inflated views carry the application's
        // theme rather than an activity's.
        inflater = LayoutInflater.from(latApp);
        this.adInfo = info;
        this.adViewListener = listener;
    }

    @Override
    public final AdView createBigBoxAdView(ViewGroup parent) {
        AdView adView = (AdView) inflater.inflate(R.layout.sf_ad_big_box, parent, false);
        // A layout root of another AdView type is returned as is, without ad info or listener.
        if (adView instanceof AdBigBoxView) {
            AdBigBoxView bigBoxView = (AdBigBoxView) adView;
            bigBoxView.setAdInfo(adInfo);
            bigBoxView.setAdViewListener(adViewListener);
        }
        return adView;

    }

    @Override
    public final AdView createAdView(ViewGroup parent) {
        return null;
    }
}
