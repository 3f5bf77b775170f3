// Stand-in for Amazon Publisher Services (com.amazon.device.ads.DTBAdRequest). It fails closed: every
// request reports a failure, on the main thread, as a real request without fill would.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A bid request for the given ad sizes. */
public class DTBAdRequest {
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public void setSizes(DTBAdSize... adSizes) {
        sizes.clear();
        sizes.addAll(Arrays.asList(adSizes));
    }

    /**
     * Every call fails on the main thread without any network request, unlike the APS SDK, which
     * sends a bid request and can report success.
     */
    public void loadAd(final DTBAdCallback callback) {
        final AdError error = !AdRegistration.isInitialized() ? new AdError(AdError.NOT_REGISTERED, "App not registered")
                : sizes.isEmpty() ? new AdError(AdError.NO_FILL, "No ad sizes set")
                : new AdError(AdError.NO_FILL, "No ad fill");
        if (AdRegistration.isLoggingEnabled()) {
            Log.d("DTBAdRequest", "no fill" + (AdRegistration.isTestMode() ? " (test mode)" : "") + ": " + error.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }
}
