/*
 * Carries out searches for the app's SearchManager. doSearch turns a base URL, query, offset and
 * count into one full query URL, with parameters chosen by whether the app config is WordPress. It
 * sends that URL through a Retrofit SearchService built on first use, maps the JSON reply into a
 * SearchResult and runs it on the io scheduler. Each call also records the search with the tracker
 * and analytics. Tapping a result opens the article screen with that single article.
 */
package com.dorbeza.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorbeza.LatApp;
import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.LatGalleryActivity;
import com.dorbeza.mainapp.MainLATTrackerImpl;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.articles.ArticlesActivity;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.evrerel.flagship.content.search.SearchResult;
import com.evrerel.flagship.content.search.SearchResultItem;
import com.evrerel.flagship.content.search.SearchService;
import com.evrerel.flagship.features.search.SearchManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.functions.Func1;
import rx.internal.operators.OnSubscribeThrow;
import rx.schedulers.Schedulers;

/**
 * Implementation of the SearchManager
 */

public class LatSearchManager implements SearchManager {

    public final static int DEFAULT_COUNT = 40;
    /**
     * Read once when the manager is built, so LatApp.instance and its config must exist by then;
     * it selects both the query format and how clicked URLs are built.
     */
    boolean isWordpress = ((LatApp) LatApp.instance.getApplicationContext()).configManager.getAppConfig().isWordPress();
    private SearchService searchService = null;
    private String searchTerm;

    /**
     * The service is cached, so only the first baseUrl passed here is used; later calls with
     * another base reuse it, while the full query URL still carries each call's address.
     */
    private SearchService createSearchService(String baseUrl) {
        if (searchService == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl);  //Base URL
            RxJavaCallAdapterFactory callAdapterFactory = RxJavaCallAdapterFactory.create();
            builder.addCallAdapterFactory(callAdapterFactory); // Use RxJava to handle response
            final Gson gson = new Gson();
            GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);
            builder.addConverterFactory(converterFactory); // Convert JSON to object

            Retrofit retrofit = builder.build();
            searchService = retrofit.create(SearchService.class);
        }

        return searchService;
    }

    @NotNull
    @Override
    public Observable<SearchResult> doSearch(@Nullable String baseUrl, @NotNull String query, long offset, int count) {
        if (baseUrl == null) {
            // A null base yields an Observable that fails with IllegalArgumentException when
            // subscribed, instead of throwing here.
            return Observable.create(new OnSubscribeThrow<SearchResult>(new IllegalArgumentException("url must not be null")));
        }

        if (count <= 0) {
            count = DEFAULT_COUNT;
        }
        // Retrofit rejects a base URL that does not end in a slash, so one is appended before the
        // service is built.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }

        //Offset in the flagship is based on the page
        long page = (offset / count) + 1;
        String searchId = LatApp.instance.configManager.getAppConfig().getSearchId();
        String searckKey = LatApp.instance.configManager.getAppConfig().getSearchKey();
        Uri uri = Uri.parse(baseUrl);
        // WordPress sends s, per_page and page; the other format sends q, paging, key, sort
        // s=score and website_id, with a missing key or id sent as an empty value.
        String urlString = (isWordpress) ? uri.buildUpon().appendQueryParameter("s", query).
                appendQueryParameter("per_page", String.valueOf(count)).
                appendQueryParameter("page", String.valueOf(page)).
                build().
                toString() :
                uri.buildUpon().
                        appendQueryParameter("q", query).
                        appendQueryParameter("per_page", String.valueOf(count)).
                        appendQueryParameter("page", String.valueOf(page)).
                        appendQueryParameter("key", (searckKey != null) ? searckKey : "").
                        appendQueryParameter("s", "score").
                        appendQueryParameter("website_id", (searchId != null) ? searchId : "").
                        build().
                        toString();
        SearchService querySearchService = createSearchService(baseUrl);
        searchTerm = query;
        //tracker
        MainLATTrackerImpl.getInstance().searchViewLoaded();
        AnalyticsUtils analyticsUtils = new AnalyticsUtils(LatApp.instance);

        // The event is logged when doSearch is called, whether or not the returned Observable is
        // ever subscribed.
        Bundle bundle = new Bundle();
        bundle.putString("event_category","Search");
        bundle.putString("action","SearchResultTap");
        bundle.putString("search_term", query.toLowerCase());
        analyticsUtils.analytics.logEvent(bundle,"SearchResultTap");
        // The full URL goes to the service with an empty parameter map, and take(1) keeps only the
        // first reply.
        return querySearchService.query(urlString, new HashMap<>(0))
                .take(1)
                .map(SearchResultMapper.INSTANCE)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public void onItemClicked(@NotNull final Activity activity, @NotNull final View itemView, @NotNull SearchResultItem searchResultItem) {

        // Outside WordPress the item URL is placed into the article_url_pattern resource;
        // WordPress uses the item URL as is and flags it so the article screen knows.
        String url = activity.getString(R.string.article_url_pattern, searchResultItem.getUrl());
        boolean isWordpressUrl = false;
        if(isWordpress){
         url= searchResultItem.getUrl();
         isWordpressUrl = true;
        }
        List<String> articleUrls = Collections.singletonList(url);
        String title = activity.getString(R.string.search_title);
        Intent intent = ArticlesActivity.Companion.createIntent(activity, LatArticlesActivity.class, LatGalleryActivity.class, url, articleUrls, title,null,isWordpressUrl);
        intent.putExtra("ArticlesActivity.loadWebView", true);
        activity.startActivity(intent);
    }

    @Override
    public void onSearchResume() {
        MainLATTrackerImpl.getInstance().searchViewLoaded();
    }


    /**
     * Stateless singleton mapper, so one instance serves every search.
     */
    public static class SearchResultMapper implements Func1<JsonObject, SearchResult> {

        static SearchResultMapper INSTANCE = new SearchResultMapper();
        private SearchResultMapper() {
        }

        @Override
        public SearchResult call(JsonObject jsonObject) {
            Gson go = new Gson();
            // The JsonObject is turned back into text and parsed into LatSearchResponse to reach
            // metadata.total and data.
            LatSearchResponse latSearchResponse = go.fromJson(jsonObject.toString(), LatSearchResponse.class);
            SearchResult obj = new SearchResult(latSearchResponse.metadata.total, latSearchResponse.data);
            // Items with a null or empty URL are collected into a new list first, so clearing
            // obj.items cannot lose them even if it is the same list as data. The total still
            // counts every item, filtered or not.
            List<SearchResultItem> list = new ArrayList<>();
            for (SearchResultItem searchitem: latSearchResponse.data) {
                if(searchitem.getUrl()!=null && !searchitem.getUrl().isEmpty()){
                    list.add(searchitem);
                }
            }
            List searchItemList = obj.items;
            searchItemList.clear();
            searchItemList.addAll(list);
            return obj;

        }
    }
}
