package com.dorbeza.specialsection;

/**
 * Handed with a special-section ad request to the ad's listener, which holds it while the ad loads.
 */
public interface AdResponseCallbacks {
}
