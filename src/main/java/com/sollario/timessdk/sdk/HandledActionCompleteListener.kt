/*
 * Resets the reader's contents and restarts the app when an action completes. If the device is
 * online this happens at once. Offline, it first shows a warning dialog that cannot be dismissed
 * by tapping outside it. Only OK resets and restarts; Cancel leaves the contents and the app as
 * they are. Any exception is reported to ReaderManager.reportError as a ContentException and not
 * rethrown. failed() does nothing.
 */
package com.sollario.timessdk.sdk

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R

class HandledActionCompleteListener(val activity: AppCompatActivity, val manager: SdkManager) : Listeners.CompleteFailedListener {
    override fun complete() {
        try {
            if (NetworkUtils.isConnected(activity)) {
                manager.readerManager?.reader?.resetContents()
                ReaderManager.restartApp(activity)
            } else {
                val dialog = AlertDialog.Builder(activity)
                dialog.setTitle(R.string.restartOffline_title)
                dialog.setMessage(R.string.restartOffline_desc)
                dialog.setCancelable(false)

                dialog.setPositiveButton(android.R.string.ok) { _, _ ->
                            manager.readerManager?.reader?.resetContents()
                            ReaderManager.restartApp(activity)
                        }
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    override fun failed() {}
}
