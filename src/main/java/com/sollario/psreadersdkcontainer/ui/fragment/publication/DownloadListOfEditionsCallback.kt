/*
 * On success, the cache buster (lastUpdated) is stored in the lastCheckedFilePrefs preferences.
 * The JSON is then parsed on the fragment's view thread, and a parsing error takes the same path
 * as a failed download. On failure, the error is reported and the fragment loads its newsstand
 * manager's publication group instead.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.app.Application
import android.content.Context
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import org.json.JSONObject

/**
 * The latest editions of a replica group's publications: the group is built from them and the
 * request's cache buster is kept (so offline the same cached response is asked for again). When
 * they can't be had, the group shows what it has.
 */
class DownloadListOfEditionsCallback(
    private val fragment: ReplicaPublicationGroup,
    private val applicationContext: Application?,
    private val lastUpdated: String
) : IContentManager.IContentListener<Feed> {

    override fun deliverContent(content: Feed?) {
        // Stored before any view check, so the value is kept even when the fragment is no longer
        // shown.
        applicationContext?.getSharedPreferences("lastCheckedFilePrefs", Context.MODE_PRIVATE)?.edit()
            ?.putString(ReplicaPublicationGroup.lastCheckedTimestampKey, lastUpdated)?.apply()
        // Without a view, nothing is hidden or parsed.
        fragment.view?.post {
            fragment.setLoadingVisible(false)
            // Loading is hidden before this check, and a detached fragment parses nothing.
            if (!fragment.isAdded) return@post
            try {
                // Null content becomes an empty JSON string, which JSONObject rejects, so that
                // case also ends in failed.
                fragment.parseLatestEditions(JSONObject(content?.content ?: ""))
            } catch (e: Exception) {
                failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            }
        }
    }

    override fun failed(exception: ContentException?) {
        ReaderManager.reportError(exception)
        fragment.view?.post {
            fragment.setLoadingVisible(false)
            if (fragment.isAdded) fragment.loadContent(fragment.newsstandManager?.publicationGroup, null)
        }
    }
}
