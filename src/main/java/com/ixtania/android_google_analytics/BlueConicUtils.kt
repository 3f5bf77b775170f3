package com.ixtania.android_google_analytics

/**
 * Names of the BlueConic profile properties the app sends with screen views.
 */
class BlueConicUtils {
    fun userIdKey(): String = USER_ID_KEY

    fun uuidKey(): String = UUID_KEY

    fun getUserIdKey(): String = USER_ID_KEY

    fun getUuidKey(): String = UUID_KEY

    private companion object {
        const val USER_ID_KEY = "user_id"
        const val UUID_KEY = "uuid"
    }
}
