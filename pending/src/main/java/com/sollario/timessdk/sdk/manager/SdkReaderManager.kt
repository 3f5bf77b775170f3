package com.sollario.timessdk.sdk.manager

import android.app.Application
import com.sollario.reader_sdk.ReaderManager
import com.sollario.timessdk.sdk.manager.tracking.SdkTrackingManager

/** The reader engine as the SDK runs it: with the SDK's tracking, security and edition managers. */
class SdkReaderManager(application: Application) : ReaderManager(application) {
    init {
        trackingManager = SdkTrackingManager(this)
        securityManager = SdkSecurityManager(this)
        editionManager = SdkEditionManager(this)
    }
}
