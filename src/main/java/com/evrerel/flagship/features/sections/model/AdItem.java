package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

/** An ad slot of a feature: its ad unit node, the page it targets and extra targeting values. */
public class AdItem extends BaseFeatureItem {
    @SerializedName("commercial_node")
    private String commercialNode;
    @SerializedName("page_url")
    private String pageUrl;
    @SerializedName("properties")
    private AdProperties properties;

    public String getCommercialNode() {
        return commercialNode;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public AdProperties getProperties() {
        return properties;
    }
}
