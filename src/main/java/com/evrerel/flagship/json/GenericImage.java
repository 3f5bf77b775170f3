/*
 * Wraps a single image URL in a public, mutable field that getUrl returns.
 */
package com.evrerel.flagship.json;

/** An image that a tap opens full screen. */
public class GenericImage {
    public String url;

    public GenericImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
