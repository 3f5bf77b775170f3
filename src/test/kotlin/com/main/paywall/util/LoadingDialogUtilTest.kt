/*
 * Checks that the loading dialog helper shows at most one dialog at a time. A hide before any show
 * does nothing harmful, a second show reuses the dialog already showing, and hide dismisses it.
 * Robolectric's ShadowDialog returns the latest dialog shown, which is how the test finds and
 * compares it.
 */
package com.main.paywall.util

import android.app.Activity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoadingDialogUtilTest {
    @Test
    fun showsOneDialogUntilHidden() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val util = LoadingDialogUtil()
        util.hideLoadingDialog() // before any show: nothing to dismiss

        util.showLoadingDialog(activity)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog's layout must contain the progress bar view.
        assertNotNull(dialog.findViewById<android.widget.ProgressBar>(
            com.spreedinc.providers.talrotia.ladailynews.R.id.progress_bar))
        util.showLoadingDialog(activity) // reused, not stacked
        // assertSame compares identity, so a new dialog with the same content would fail.
        assertSame(dialog, ShadowDialog.getLatestDialog())

        util.hideLoadingDialog()
        assertFalse(dialog.isShowing)
    }
}
