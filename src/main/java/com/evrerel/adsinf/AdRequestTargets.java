/*
 * Public mutable fields: extraTargets starts as an empty list ready for adding, while
 * customTargeting and contentUrl start as null.
 */
package com.evrerel.adsinf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What an ad request is targeted by: key-value custom targeting, extra targets (category
 * exclusions) and the URL of the content the ad is shown beside.
 */
public class AdRequestTargets {
    public Map<String, String> customTargeting;
    public List<String> extraTargets = new ArrayList<>();
    public String contentUrl;
}
