// Stand-in for Amazon Publisher Services (com.amazon.device.ads.DTBAdCallback).
package com.amazon.device.ads;

/** Told when an ad request fills or fails; this stand-in never fills, so failure is all it reports. */
public interface DTBAdCallback {
    void onSuccess(DTBAdResponse adResponse);

    void onFailure(AdError adError);
}
