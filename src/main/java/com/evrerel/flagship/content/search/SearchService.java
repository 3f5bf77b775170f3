/*
 * Retrofit builds the implementation: @Url takes the full URL on each call, and each @QueryMap
 * entry becomes a query parameter.
 */
package com.evrerel.flagship.content.search;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

/** The search API: a query URL (with its parameters) answers a JSON object of results. */
public interface SearchService {
    @GET
    Observable<JsonObject> query(@Url String url, @QueryMap Map<String, String> params);
}
