/*
 * Checks the ad view built by AdMobDFP.Ad.INSTANCE.createAdView. It starts invisible. Its
 * listener's onAdLoaded removes the progress view stored under the R.id.progress tag and shows the
 * ad. A delayed render check then sets it to GONE.
 */
package com.dorbeza.customviews

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.google.android.gms.ads.AdSize
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdMobDFPTest {
    @Test
    fun adThatPaintedNothingIsHiddenAfterItsRenderCheck() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adView = AdMobDFP.Ad.INSTANCE.createAdView(activity, AdSize.MEDIUM_RECTANGLE, "/0/zone", false, null)
        assertEquals(View.INVISIBLE, adView.visibility)
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        val progress = ProgressBar(activity)
        container.addView(progress)
        container.addView(adView)
        adView.setTag(R.id.progress, progress)

        adView.adListener.onAdLoaded()
        assertNull(progress.parent)
        assertEquals(View.VISIBLE, adView.visibility)

        // Advancing the main looper by 2 seconds runs the delayed check. Under Robolectric the
        // view has painted nothing, so it is hidden.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, adView.visibility)
    }
}
