/*
 * Runs a sync now and returns its Boolean result. context must implement SyncerProvider, or the
 * cast throws.
 */
package com.dorbeza.fragments

import android.content.Context
import com.selrator.sync.SyncerProvider
import java.util.concurrent.Callable

/** The "Download now" work: a sync of the offline content through the app's syncer. */
class DownloadCallable(private val context: Context) : Callable<Boolean> {
    override fun call(): Boolean = (context as SyncerProvider).syncer.syncNow()
}
