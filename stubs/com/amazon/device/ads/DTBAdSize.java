// Stand-in for Amazon Publisher Services (com.amazon.device.ads.DTBAdSize).
package com.amazon.device.ads;

/** An ad slot: its size, kind and slot id. */
public class DTBAdSize {
    public final int width;
    public final int height;
    public final AdType adType;
    public final String slotUuid;

    public DTBAdSize(int width, int height, AdType adType, String slotUuid) {
        this.width = width;
        this.height = height;
        this.adType = adType;
        this.slotUuid = slotUuid;
    }
}
