/*
 * Checks, under Robolectric, that building a SyncAdapterManager with an account name adds that
 * account to AccountManager under the type stored in the sync_adapter_account string. It also
 * checks that setSyncInterval turns on automatic sync and schedules exactly one periodic sync, and
 * that removeSyncSettings clears it. The steps must run in this order, because each assertion
 * reads the state the call before it left.
 */
package com.selrator.sync.syncadapter

import android.accounts.AccountManager
import android.content.ContentResolver
import com.dorbeza.LatApp
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SyncAdapterManagerTest {
    @Test
    fun managerAddsTheSyncAccountAndSchedulesAndStopsThePeriodicSync() {
        val app = RuntimeEnvironment.getApplication() as LatApp
        val manager = SyncAdapterManager(app, "news")
        val accountType = app.getString(R.string.sync_adapter_account)
        assertTrue("news" in AccountManager.get(app).getAccountsByType(accountType).map { it.name })

        // The interval is given in milliseconds and read back as a period in seconds, so 60_000 ms
        // shows up as the single period 60.
        manager.setSyncInterval(60_000)
        assertTrue(ContentResolver.getSyncAutomatically(manager.account, manager.authority))
        assertEquals(listOf(60L), ContentResolver.getPeriodicSyncs(manager.account, manager.authority).map { it.period })

        manager.removeSyncSettings()
        // After removal only the periodic schedule is checked, and it must be empty.
        assertEquals(0, ContentResolver.getPeriodicSyncs(manager.account, manager.authority).size)
    }
}
