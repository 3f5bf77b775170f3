/*
 * Checks BannerAds without loading real ads. It covers how the builder derives the ad unit path
 * and size, how the wrapper sizes its container, and how a failed or skipped load falls back to
 * the placeholder image. It also covers the helpers that remove spinners and ad views. The
 * wrapper's ad_container is the shared point: the ad view or its placeholder is its first child.
 */
package com.evrerel.adsinf

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.evrerel.adsinf.google.ads.GoogleBannerAds
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class BannerAdsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Two sizes are given, so the wrapper's sizing takes its width and its height from different
     * ones.
     */
    private fun builder() = BannerAds.Builder(context).apply {
        dimensions = listOf(AdDimension(300, 250), AdDimension(320, 50))
        placeholderRes = R.drawable.default_ad_300x250
    }

    @Test
    fun bannerThatGetsNoAdShowsItsPlaceholder() {
        val ads = builder().build()
        val adView = ads.googleAds.adView
        val wrapper = ads.wrapAdView(adView)
        val container = wrapper.findViewById<ViewGroup>(R.id.ad_container)
        assertSame(adView, container.getChildAt(0))

        // Triggering the listener's failure callback swaps the ad view out, leaving only the
        // placeholder in the container.
        adView.adListener.onAdFailedToLoad(3)
        val image = container.getChildAt(0) as ImageView
        assertEquals(1, container.childCount)
        assertSame(ads.googleAds.placeholder, image)

        // offline no request is made: the wrapper holds the placeholder from the start
        val offline = builder().build().loadAd().findViewById<ViewGroup>(R.id.ad_container)
        assertTrue(offline.getChildAt(0) is ImageView)
    }

    @Test
    fun adUnitPathComesFromPublisherRootPathAndKeyOnPhones() {
        // With no explicit path, the builder joins the publisher root path with the key from
        // resources; an explicit path wins. With no dimensions, the default ad size is used.
        assertEquals("/0/android/news", BannerAds.Builder(context).build().adUnitPath)
        assertEquals("/1/explicit", builder().apply { adUnitPath = "/1/explicit" }.build().adUnitPath)
        assertEquals(GoogleBannerAds.DEFAULT_AD_SIZE, BannerAds.Builder(context).build().googleAds.adSize)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun adUnitPathUsesTheTabletRootPathOnTablets() {
        // The sw600dp qualifier selects the tablet root path, while the key stays the same.
        assertEquals("/0/androidtab/news", BannerAds.Builder(context).build().adUnitPath)
    }

    @Test
    fun wrapperTakesTheLargestWidthAndHeightAndHidesTheLabelWhenAsked() {
        val wrapper = builder().build().wrapAdView(FrameLayout(context))
        val container = wrapper.findViewById<ViewGroup>(R.id.ad_container)
        // The width comes from 320x50 and the height from 300x250, because each bound is the
        // maximum over all dimensions rather than one ad's size.
        assertEquals(320, container.minimumWidth)
        assertEquals(250, container.minimumHeight)
        assertEquals(android.view.View.GONE, wrapper.findViewById<TextView>(R.id.ad_label_view).visibility)

        // removeProgressSpinner finds the holder through the ad view's ad_container tag and the
        // spinner through the holder's progress_spinner_bar tag. It then detaches the spinner from
        // its parent.
        val events = BannerAds.AdUiEventsImpl()
        val adView = PublisherAdView(context)
        val holder = FrameLayout(context)
        val spinner = ProgressBar(context)
        holder.addView(adView)
        holder.addView(spinner)
        holder.setTag(R.id.progress_spinner_bar, spinner)
        adView.setTag(R.id.ad_container, holder)
        events.removeProgressSpinner(adView)
        assertNull(spinner.parent)
    }

    @Test
    fun removeAdViewsSkipsTheChildAfterEachRemovedOne() {
        val parent = FrameLayout(context)
        val nested = FrameLayout(context).apply { addView(ImageView(context)) }
        val first = ImageView(context)
        val adjacent = PublisherAdView(context)
        val text = TextView(context)
        listOf(first, adjacent, nested, text).forEach { parent.addView(it) }
        // first is removed at index 0, so adjacent slides into that slot and is not visited, which
        // is why it stays. nested is entered and its ImageView is removed, and text is kept.
        BannerAds.removeAdViews(parent)
        assertEquals(listOf(adjacent, nested, text), (0 until parent.childCount).map { parent.getChildAt(it) })
        assertEquals(0, nested.childCount)
    }
}
