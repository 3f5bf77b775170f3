@file:JvmName("ArticleReadStatusUtilsKt")

package com.evrerel.flagship.features.pagebuilder

import androidx.lifecycle.MutableLiveData
import com.evrerel.android.commons.config.Constants

/** Key, in the read status preferences, of the articles read from the article screen. */
val articleReadStatusKey: String = Constants.PREF_KEY_ARTICLE_READ_STATUS_SET

/** Key of the pages read in the web view (the same list, so fronts mark them alike). */
val pageBuilderReadStatus: String = Constants.PREF_KEY_ARTICLE_READ_STATUS_SET

/** The URL of the article marked read last, for section fronts to update their read marks. */
val articleReadStatus: MutableLiveData<String> = MutableLiveData()
