package com.evrerel.flagship.features.pagebuilder

import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import com.evrerel.android.commons.config.Constants
import com.washingtonpost.android.wapocontent.ReadIndicatorDataHolder

/**
 * Tells section fronts that an article was read (its URL), so their read marks are redrawn.
 */
@JvmField
val articleReadStatus = MutableLiveData<String>()

/** Key of the read articles in the read-status preferences. */
@JvmField
val articleReadStatusKey: String = Constants.PREF_KEY_ARTICLE_READ_STATUS_SET

/** Type of the stored read-status list (JSON read with Gson). */
@JvmField
val readStatusListType: Type = object : TypeToken<List<ReadIndicatorDataHolder>>() {}.type

/** Key of the pages read in the app's web view: the same list, so fronts mark them alike. */
@JvmField
val pageBuilderReadStatus: String = Constants.PREF_KEY_ARTICLE_READ_STATUS_SET
