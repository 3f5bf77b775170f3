/*
 * Checks, under Robolectric, how A9AdUtil.sendA9DtbAdRequest and its DfpAdListener fill a
 * FrameLayout ad slot. While a bid is pending, the slot holds an ad view and a spinner. Every path
 * that ends without a usable ad leaves exactly one ImageView showing a fallback drawable. The
 * helpers report the network as connected through shadowed ConnectivityManager state and read the
 * slot's children back for assertions. Offline requests, invalid sizes and listener callbacks for
 * failed or too-narrow loads are each driven directly.
 */
package com.dorbeza.ads

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.amazon.device.ads.AdRegistration
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class A9AdUtilTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Gives the active network internet capability in Robolectric's shadow, so a connectivity
     * check made before requesting an ad sees the device as online; the second test shows that
     * offline no ad view is made at all.
     */
    private fun goOnline() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun children(layout: FrameLayout) = (0 until layout.childCount).map { layout.getChildAt(it) }

    /**
     * single() throws unless the layout holds exactly one child, so this proves the ad view and
     * spinner are gone and that the remaining ImageView's drawable came from the given resource
     * id.
     */
    private fun assertOnlyFallback(layout: FrameLayout, res: Int) {
        val only = children(layout).single() as ImageView
        assertEquals(res, shadowOf(only.drawable).createdFromResId)
    }

    @Test
    fun unfilledBidLeavesTheAdSlotShowingItsFallbackImage() {
        goOnline()
        // Initialises the AdRegistration instance before any bid request is sent.
        AdRegistration.getInstance(context, "key")
        val layout = FrameLayout(context)
        A9AdUtil.sendA9DtbAdRequest(context, 300, 250, "slot", "/0/news", null, "", layout,
            false, R.drawable.default_ad_300x250, false, false)
        // while the bid is out: the ad view and its spinner
        assertTrue(children(layout)[0] is PublisherAdView)
        assertTrue(children(layout)[1] is ProgressBar)

        // Running the queued main-looper tasks lets the bid finish without a fill, after which
        // only the 300x250 fallback may remain.
        ShadowLooper.idleMainLooper()
        assertOnlyFallback(layout, R.drawable.default_ad_300x250)
    }

    @Test
    fun offlineBadInputAndDfpFailuresFallBackOrThrow() {
        // offline: no ad view is made; a size of 0 or below falls back to the big box background
        val offline = FrameLayout(context)
        A9AdUtil.sendA9DtbAdRequest(context, 320, 50, "slot", "/0/news", null, "", offline,
            false, 0, true, false)
        assertOnlyFallback(offline, R.drawable.bigbox_ad_background_bitmap)

        val untouched = FrameLayout(context)
        // A width of 0 must throw IllegalArgumentException before the layout is touched, so the
        // container is still empty afterwards.
        val rejected = runCatching {
            A9AdUtil.sendA9DtbAdRequest(context, 0, 250, "slot", "/0/news", null, "", untouched,
                false, 0, true, false)
        }
        assertTrue(rejected.exceptionOrNull() is IllegalArgumentException)
        assertEquals(0, untouched.childCount)

        // a DFP ad that failed, or came narrower than every size asked for, gives way to the image
        val group = FrameLayout(context)
        val adView = PublisherAdView(context).apply { setAdSizes(AdSize.MEDIUM_RECTANGLE) }
        val spinner = ProgressBar(context)
        group.addView(adView)
        group.addView(spinner)
        // The spinner is registered under this tag on the group; after the failure callback the
        // group must hold only the fallback image, so the listener is expected to remove both the
        // spinner and the ad view.
        group.setTag(R.id.progress_spinner_bar, spinner)
        A9AdUtil.DfpAdListener(group, adView, R.drawable.default_ad_320x50).onAdFailedToLoad(3)
        assertOnlyFallback(group, R.drawable.default_ad_320x50)

        val narrow = FrameLayout(context)
        // MEDIUM_RECTANGLE, 300x250, is the only size requested, so it is the width the served ad
        // is compared against.
        val served = PublisherAdView(context).apply { setAdSizes(AdSize.MEDIUM_RECTANGLE) }
        narrow.addView(served)
        // Lays the served view out 200 px wide, narrower than the 300 px requested, so onAdLoaded
        // treats it as unusable and swaps in the image.
        served.layout(0, 0, 200, 250)
        A9AdUtil.DfpAdListener(narrow, served, R.drawable.default_ad_300x250).onAdLoaded()
        assertOnlyFallback(narrow, R.drawable.default_ad_300x250)
    }
}
