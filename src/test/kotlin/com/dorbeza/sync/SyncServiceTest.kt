/*
 * Checks the sync plumbing: a service whose binder is a sync adapter, an adapter that runs
 * whatever syncer the application provides, and an account authenticator that only refuses.
 * SyncingApp is the application for these tests, so the adapter reaches its run counter and its
 * scripted outcome. The adapter test flips that outcome between two calls and checks the counter
 * after each.
 */
package com.dorbeza.sync

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import android.content.Intent
import android.content.SyncResult
import android.os.Bundle
import com.selrator.sync.Syncer
import com.selrator.sync.SyncerProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** An application that gives a syncer answering as told, and counts its runs. */
class SyncingApp : Application(), SyncerProvider {
    /**
     * Incremented by every syncer run, so a test can tell that onPerformSync actually reached the
     * syncer.
     */
    var runs = 0
    var succeeds = true
    /**
     * Each call hands out a new syncer, but all of them share this app's counter and read succeeds
     * at the moment they run.
     */
    override fun getSyncer(): Syncer = Syncer { runs++; succeeds }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = SyncingApp::class)
class SyncServiceTest {
    private val account = Account("news", "com.spreedinc.providers.talrotia.ladailynews.account")

    @Test
    fun syncServiceBindsAnAdapterThatRunsTheAppSyncer() {
        val binder = Robolectric.buildService(SyncService::class.java).create().get().onBind(Intent())
        // The descriptor shows that the bound binder implements the framework's sync adapter
        // interface.
        assertEquals("android.content.ISyncAdapter", binder.interfaceDescriptor)

        val app = RuntimeEnvironment.getApplication() as SyncingApp
        val adapter = SyncService.SyncAdapter(app, true)
        val ok = SyncResult()
        adapter.onPerformSync(account, Bundle(), "authority", null, ok)
        assertEquals(1, app.runs)
        // A syncer that returns true leaves the result without errors; one that returns false
        // makes the adapter record an error in the SyncResult.
        assertFalse(ok.hasError())

        app.succeeds = false
        val failed = SyncResult()
        adapter.onPerformSync(account, Bundle(), "authority", null, failed)
        assertEquals(2, app.runs)
        assertTrue(failed.hasError())
    }

    @Test
    fun authenticatorBindsAndRefusesWhatTheSyncAccountCannotDo() {
        val binder = Robolectric.buildService(AuthenticatorService::class.java).create().get().onBind(Intent())
        assertNotNull(binder)

        val authenticator = AuthenticatorService.Authenticator(RuntimeEnvironment.getApplication())
        // Accounts cannot be added through the system and no auth tokens are issued. Both calls
        // answer with the unsupported-operation code in the returned bundle instead of throwing.
        val added = authenticator.addAccount(null, account.type, null, null, Bundle())
        assertEquals(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, added.getInt(AccountManager.KEY_ERROR_CODE))
        val token = authenticator.getAuthToken(null, account, "any", Bundle())
        assertEquals(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, token.getInt(AccountManager.KEY_ERROR_CODE))
        // No feature is claimed for the account, whatever is asked.
        assertFalse(authenticator.hasFeatures(null, account, arrayOf("x")).getBoolean(AccountManager.KEY_BOOLEAN_RESULT))
    }
}
