// Stand-in for Amazon Publisher Services (com.amazon.device.ads.AdType).
package com.amazon.device.ads;

/** Kind of ad slot. */
public enum AdType {
    DISPLAY
}
