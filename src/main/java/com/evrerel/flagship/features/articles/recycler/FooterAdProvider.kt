/*
 * Interface with defaults: a screen that overrides footerAd2 with an ad makes shouldShowFooter
 * true; otherwise it stays false.
 */
package com.evrerel.flagship.features.articles.recycler

import com.selrator.ads.DfpFooterAd

/** A screen that may pin an ad under its content. */
interface FooterAdProvider {
    /** The screen's footer ad; none unless the screen makes one. */
    val footerAd2: DfpFooterAd?
        get() = null

    fun shouldShowFooter(): Boolean = footerAd2 != null
}
