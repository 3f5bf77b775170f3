/*
 * Records an article as read in a JSON list kept in SharedPreferences, then announces the URL
 * through articleReadStatus. The stored list is read, the URL's old entry is dropped, a new entry
 * goes first, and the list is written back.
 */
package com.evrerel.flagship.features.articles.mypost

import android.content.SharedPreferences
import com.evrerel.flagship.features.pagebuilder.articleReadStatus
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.washingtonpost.android.wapocontent.ReadIndicatorDataHolder
import java.util.Date

/**
 * The type token keeps the element type that generic erasure would lose, so Gson builds
 * ReadIndicatorDataHolder entries.
 */
private val readListType = object : TypeToken<List<ReadIndicatorDataHolder>>() {}.type

/**
 * Marks url read now in the list stored under key (JSON of [ReadIndicatorDataHolder], one entry per
 * url). The read time is never before revisionDate, so the revision the reader saw counts as read.
 * A blank url is ignored.
 */
fun setArticleReadStatus(preferences: SharedPreferences, url: String?, revisionDate: Date?, key: String) {
    if (url.isNullOrBlank()) {
        return
    }
    val now = Date()
    // Example: a revision dated an hour ahead of the device clock is recorded as read at that
    // revision time, not now.
    val readDate = if (revisionDate != null && revisionDate.after(now)) revisionDate else now
    val stored: List<ReadIndicatorDataHolder>? = preferences.getString(key, null)?.let {
        try {
            Gson().fromJson<List<ReadIndicatorDataHolder>>(it, readListType)
        } catch (e: RuntimeException) {
            null
        }
    }
    val list = ArrayList<ReadIndicatorDataHolder>()
    list.add(ReadIndicatorDataHolder(url, readDate))
    // The new entry goes first and the old entry for the same URL is filtered out, so each URL
    // appears once, newest first.
    stored?.filterTo(list) { it.url != url }
    preferences.edit().putString(key, Gson().toJson(list)).apply()
    articleReadStatus.postValue(url)
}

/** Same as [setArticleReadStatus], for the article screen. */
fun cacheArticleReadStatus(preferences: SharedPreferences, url: String?, revisionDate: Date?, key: String) =
    setArticleReadStatus(preferences, url, revisionDate, key)
