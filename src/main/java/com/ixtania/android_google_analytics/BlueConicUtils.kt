/*
 * Hands out the BlueConic profile key names and sends article page views to a BlueConic
 * recommendation store.
 */
package com.ixtania.android_google_analytics

import com.blueconic.BlueConicClient

/**
 * Names of the BlueConic profile properties the app sends with screen views, and the article views
 * BlueConic's recommendations learn from.
 */
class BlueConicUtils {
    fun userIdKey(): String = USER_ID_KEY

    fun uuidKey(): String = UUID_KEY

    /**
     * Returns the same constant as userIdKey, just as getUuidKey does for uuidKey.
     */
    fun getUserIdKey(): String = USER_ID_KEY

    fun getUuidKey(): String = UUID_KEY

    /** Tells the recommendation store [storeId] that the reader viewed the article. */
    fun trackArticleRecommendation(storeId: String, articleId: String?) {
        // A null or empty article id sends no event.
        if (articleId.isNullOrEmpty()) return
        BlueConicClient.getInstance().createEvent("PAGEVIEW", mapOf("storeId" to storeId, "itemId" to articleId))
    }

    private companion object {
        const val USER_ID_KEY = "user_id"
        const val UUID_KEY = "uuid"
    }
}
