// Stand-in for com.sollario.reader_sdk.component.listener.PaywallListener of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.listener;

/** Told whether the paywall was passed. */
public interface PaywallListener {
    void paywallResult(boolean passed);
}
