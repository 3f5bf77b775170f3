// Stand-in for Amazon Publisher Services (com.amazon.device.ads.DTBAdResponse).
package com.amazon.device.ads;

import java.util.List;
import java.util.Map;

/** A filled bid and the targeting it adds to the ad request; this stand-in never fills, so none is made. */
public class DTBAdResponse {
    private final Map<String, List<String>> customParams;

    public DTBAdResponse(Map<String, List<String>> customParams) {
        this.customParams = customParams;
    }

    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        return customParams;
    }
}
