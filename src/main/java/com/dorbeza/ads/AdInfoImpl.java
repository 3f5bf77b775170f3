/*
 * Configures the shared ad placement base class with one fixed pair of flags.
 */
package com.dorbeza.ads;

import com.selrator.ads.AdInfo;

/**
 * This app's ad placement: articles start with an ad, and ads show only where a configured size
 * fits the screen.
 */
public class AdInfoImpl extends AdInfo {

    public AdInfoImpl() {
        super(true, false);
    }
}
