/*
 * Checks where WlAdInjector places ads in an article. Each call to positions swaps the ads block
 * into the test app's config and re-initialises NavigaHelper with it. It then parses an article
 * made of a title followed by N text items and turns the injector's slot array into a map from
 * item index to ad info. The test varies the optional top-ad AdInfo, the paragraph count and the
 * enabled flag.
 */
package com.selrator.ads.articles

import com.evrerel.flagship.features.articles.ArticlesTestApp
import com.evrerel.flagship.features.articles.models.ArticleJsonParser
import com.main.paywall.util.NavigaHelper
import com.selrator.ads.AdInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ArticlesTestApp::class)
class WlAdInjectorTest {
    private val app = RuntimeEnvironment.getApplication() as ArticlesTestApp

    /**
     * The ads string is spliced into the config text, so it must be a valid JSON value. Item 0 is
     * always the title, so text paragraph k sits at item index k. With 8 paragraphs, items run 1
     * to 8.
     */
    private fun positions(ads: String, adInfo: AdInfo?, paragraphs: Int): Map<Int, AdViewInfoImpl> {
        app.appConfig = app.config(""", "ads": $ads""")
        NavigaHelper.init(app, app.appConfig)
        val items = (1..paragraphs).joinToString { """{"type": "text", "content": "p$it"}""" }
        val article = ArticleJsonParser.parse("""{"id": "a", "items": [{"type": "title", "text": "T"}, $items]}""", "u")
        val slots = WlAdInjector(app, true, adInfo, null).getAdPositions(article)
        return (0 until slots.size()).associate { slots.keyAt(it) to slots.valueAt(it) as AdViewInfoImpl }
    }

    @Test
    fun adsGoAfterCountedParagraphsUpToTheLimit() {
        val ads = """{"enabled": true, "maxNumberOfAdsPerArticle": 2, "minTextParagraphsForFirstAd": 1,
            "minTextParagraphsBetweenAds": 2, "articlesAdSizes": [[{"w": 300, "h": 250}]],
            "positionsMappings": [{"pos": "a1"}, {"pos": "a2"}], "defaultArticlesAdParams": {"site": "la"}}"""
        // first ad after the 2nd paragraph (item 2, so before item 3), the next two paragraphs later
        val slots = positions(ads, null, 8)
        assertEquals(setOf(3, 5), slots.keys)
        // The first in-article slot has position 0, and its customParams carry the values from
        // defaultArticlesAdParams.
        assertEquals(0, slots[3]!!.position)
        assertEquals("la", slots[3]!!.customParams["site"])
        // a top ad takes the first slot of the limit
        assertEquals(setOf(0, 3), positions(ads, AdInfo(true, false), 8).keys)
        // too short for the first ad, or ads off: none
        assertEquals(emptySet<Int>(), positions(ads, null, 1).keys)
        assertEquals(emptySet<Int>(), positions(ads.replace("\"enabled\": true", "\"enabled\": false"), null, 8).keys)
    }
}
