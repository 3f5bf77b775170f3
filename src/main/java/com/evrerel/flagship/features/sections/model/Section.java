/*
 * Names one pager section. Gson fills it from the name and bundle_name keys, or code builds one
 * with the constructor. Both fields stay as given, nulls included, because nothing checks them.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A section shown as a page of the top news pager: its title and the bundle name of its front. */
public class Section implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("bundle_name")
    private String bundleName;

    public Section(String name, String bundleName) {
        this.name = name;
        this.bundleName = bundleName;
    }

    public String getName() {
        return name;
    }

    public String getBundleName() {
        return bundleName;
    }
}
