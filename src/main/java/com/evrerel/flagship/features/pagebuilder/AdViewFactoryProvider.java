/*
 * Lets a host hand out its ad view factory; adViewFactory only returns getAdViewFactory.
 */
package com.evrerel.flagship.features.pagebuilder;

/** Host (an activity) that hands out the ad view factory of its section fronts. */
public interface AdViewFactoryProvider {
    AdViewFactory getAdViewFactory();

    default AdViewFactory adViewFactory() {
        return getAdViewFactory();
    }
}
