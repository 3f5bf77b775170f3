/*
 * A failure goes straight to the callback with null, and that callback still shows the tab. On
 * success, the fragment gets a config instance, and calling the callback is left to
 * loadRemoteConfig.
 */
package com.selrator

import android.app.Application
import com.sollario.CustomSollaRioEditionFragment
import com.sollario.configlib.ConfigInstance
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance

/**
 * Told when the e-newspaper reader engine has started: the tab gets a config instance and loads
 * its config from the e-newspaper config endpoint; a failed start leaves the tab without one.
 */
class SollaRioReadyListener(
    private val app: Application,
    private val fragment: CustomSollaRioEditionFragment,
    private val callback: SollaRioLoadCallback,
    private val urlMask: String
) : ReaderManager.StartupListener {

    override fun onStartupComplete(ready: Boolean) {
        val readerManager = ReaderManagerInstance.getInstance()
        // A ready flag without a reader manager instance also counts as a failure.
        if (!ready || readerManager == null) {
            callback.invoke(null)
            return
        }
        fragment.i = ConfigInstance(readerManager)
        fragment.loadRemoteConfig(callback)
    }
}
