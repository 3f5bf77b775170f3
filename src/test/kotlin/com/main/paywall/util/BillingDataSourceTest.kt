/*
 * Checks that the shared billing data source reports failure when no store is present. startSetup
 * connects with a listener that queries purchases once setup finishes. The test idles the main
 * looper so both callbacks run before any assertion. Setup and query must both return a non-OK
 * response code, and the purchase list must be empty rather than null.
 */
package com.main.paywall.util

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingDataSourceTest {

    @Test
    fun withNoStoreTheConnectionFailsAndNoPurchaseIsFound() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val source = BillingDataSource.getInstance()
        var setup: BillingResult? = null
        var query: BillingResult? = null
        var purchases: List<Purchase>? = null
        // The query is issued inside the setup callback, so it runs only after the connection
        // attempt has finished.
        source.startSetup(activity, object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                setup = result
                source.queryPurchases { r, list -> query = r; purchases = list }
            }

            override fun onBillingServiceDisconnected() {}
        }) { _, _ -> }
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(setup)
        assertNotEquals(BillingClient.BillingResponseCode.OK, setup!!.responseCode)
        // query!! also fails if queryPurchases did not call back during the idle.
        assertNotEquals(BillingClient.BillingResponseCode.OK, query!!.responseCode)
        assertTrue(purchases!!.isEmpty())
    }
}
