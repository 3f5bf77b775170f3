package com.sollario.readerui.component

import com.android.volley.Cache
import com.sollario.reader_sdk.component.downloads2.PSDownloadsManager
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * Takes the downloaded publication-group feed to the newsstand (as a cache entry of its body); when
 * the feed can't be had, the failure is reported and the group the newsstand has is published.
 */
class PubGroupDownloadListener(private val manager: NewsstandManager) : ResultListener<HashMap<String, String?>> {
    override fun onResult(error: ContentException?, result: HashMap<String, String?>?) {
        val response = result?.get(PSDownloadsManager.KEY_RESPONSE)
        if (error != null || response == null) {
            NewsstandManager.reportException(error)
            manager.publishGroup()
            return
        }
        val entry = Cache.Entry()
        entry.data = response.toByteArray()
        entry.serverDate = System.currentTimeMillis()
        manager.handlePubGroupResponse(response, entry)
    }
}
