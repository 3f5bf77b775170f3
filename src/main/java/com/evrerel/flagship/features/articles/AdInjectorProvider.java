/*
 * getAdInjector calls createAdInjector every time, so nothing is shared unless an implementation
 * overrides it.
 */
package com.evrerel.flagship.features.articles;

/** A screen that places ads in the articles it shows. */
public interface AdInjectorProvider {
    AdInjector createAdInjector();

    default AdInjector getAdInjector() {
        return createAdInjector();
    }
}
