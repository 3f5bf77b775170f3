package com.evrerel.flagship.features.articles

import com.evrerel.flagship.features.articles.recycler.FooterAd
import com.evrerel.flagship.features.articles.recycler.FooterAdProvider

/** The footer ad of a screen that has one, for the pages it shows. */
val FooterAdProvider.footerAd: FooterAd?
    get() = footerAd2
