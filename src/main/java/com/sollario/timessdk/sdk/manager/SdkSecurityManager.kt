/*
 * Security manager subclass that registers an action observer and takes subscription state from
 * the paywall.
 */
package com.sollario.timessdk.sdk.manager

import com.main.paywall.PaywallHelper
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.pageprompt.ActionRouter
import com.sollario.reader_sdk.component.security.PSSecurityManager

/**
 * The SDK's security manager: the engine's, observing the reader's actions (route 5 of ActionRouter),
 * with the app's entitlement: a subscription is the paywall's premium state.
 */
class SdkSecurityManager(readerManager: ReaderManager) : PSSecurityManager(readerManager) {
    /**
     * Declared before init, so the observer exists when init registers it.
     */
    val actionObserver = ActionRouter(this, 5)

    init {
        readerManager.getActionManager().addObserver(actionObserver)
    }

    /**
     * Read from the paywall on every call, never cached.
     */
    override fun hasSubscription(): Boolean = PaywallHelper.getInstance().isPremiumUser
}
