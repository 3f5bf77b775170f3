// Stand-in for the maker's content library (com.washingtonpost.android.wapocontent.ReadIndicatorDataHolder).
package com.washingtonpost.android.wapocontent

import java.util.Date

/** One stored read mark: the article url and when it was read (stored as JSON with Gson). */
data class ReadIndicatorDataHolder(val url: String? = null, val readDate: Date? = null)
