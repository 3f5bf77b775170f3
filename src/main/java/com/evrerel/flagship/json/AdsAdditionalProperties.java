/*
 * Holds four public string fields, any of which may be null. Renaming a field changes the
 * parameter name that is sent.
 */
package com.evrerel.flagship.json;

/**
 * Ad targeting values an article carries for its ad requests; they are sent as name/value pairs
 * (serialized with Gson, so the field names are the parameter names).
 */
public class AdsAdditionalProperties {
    public String section;
    public String subsection;
    public String keywords;
    public String contentType;
}
