package com.sollario.psreadersdkcontainer.ui.fragment.publication

import ai.galvenor.sdk.tts.DispatchingRunnable
import android.app.Application
import android.content.Context
import com.google.gson.Gson
import com.sollario.psreadersdkcontainer.model.LatestEditionsModel
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.fragment.SinglePublicationFragment
import com.sollario.readerui.fragment.UIBaseFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fragment displaying the latest editions of a publication group
 */
class ReplicaPublicationGroup : SinglePublicationFragment() {

    /**
     * Create the content fragment
     * @return UIBaseFragment
     */
    override fun createContentFragment(): UIBaseFragment {
        return ReplicaGroupPublicationFragment()
    }

    /**
     * No single publication guid; this fragment shows a group.
     */
    override fun getPublicationGuid(): String? {
        return null
    }

    /**
     * Access to views only available after fragment created.
     */
    override fun postDelayedInit() {
        super.postDelayedInit()
        try {
            (contentFragment as? ReplicaGroupPublicationFragment)?.apply {
                // The refresh action is wired only when the content fragment is the group type.
                refreshAction = newsstandManagerReady(this@ReplicaPublicationGroup)
            }
            // Posted to the root view so it runs after the current layout pass.
            mRootView.post(DispatchingRunnable(this, 21))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Display publication group content.
     */
    override fun refreshGroupContent() {
        try {
            contentFragment?.showPublicationGroup(newsstandManager?.publicationGroup)
        } catch (e: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "TodaysPaperFragment", e))
        }
    }

    /**
     * Builds a publication group from the latest editions response and hands it to the manager.
     */
    fun parseLatestEditions(json: JSONObject?){
        try{
            // Any parse failure, including a null json whose string is "null", is caught below and
            // leaves the manager's group unchanged.
            val latestEditions = Gson().fromJson(json.toString(), LatestEditionsModel::class.java) as LatestEditionsModel
            val publicationGroup = PublicationGroup()
            val latestEdition = ReaderEdition()
            // The first publication supplies the latest edition; an empty list makes get(0) throw
            // and the whole parse is abandoned.
            latestEdition.publicationId = latestEditions.publications?.get(0)?.publicationId
            // A missing guid becomes an empty string rather than null.
            latestEdition.editionGuid = latestEditions.publications?.get(0)?.latestEdition?.editionGuid ?: ""
            latestEdition.publicationName = latestEditions.publications?.get(0)?.publicationName
            latestEdition.name = latestEditions.publications?.get(0)?.latestEdition?.name
            latestEdition.date = latestEditions.publications?.get(0)?.latestEdition?.date
            latestEdition.lastModifiedString = latestEditions.publications?.get(0)?.latestEdition?.lastModified
            val list = HashMap<String, ReaderEdition>()
            // The latest edition is keyed by its id while editions below are keyed by
            // publicationId, so both kinds of key share one map.
            list[latestEdition.id] = latestEdition

            //Add first edition
            publicationGroup.latestEdition = latestEdition

            //Add remaining editions
            publicationGroup.editions = ArrayList()
            // Every publication, the first included, becomes an edition in the group list.
            latestEditions.publications?.forEach {
                val edition = ReaderEdition()
                edition.publicationId = it?.publicationId
                edition.editionGuid = it?.latestEdition?.editionGuid ?: ""
                edition.publicationName = it?.publicationName
                edition.name = it?.latestEdition?.name
                edition.date = it?.latestEdition?.date
                edition.lastModifiedString = it?.latestEdition?.lastModified

                // Publications sharing a publicationId overwrite each other in the map but still
                // all appear in the editions list.
                list[edition.publicationId] = edition
                publicationGroup.editions?.add(edition)
            }

            //Update Manager
            newsstandManager?.publicationGroup = publicationGroup

            //Update onPublicationsLoaded
            onPublicationsLoaded(publicationGroup, list)
        }catch (e : Throwable){
            e.printStackTrace()
        }
    }

    /**
     * Requests the latest editions of the group's publications.
     */
    fun downloadListOfEditions() {
        try {
            // The loading view is shown before the request; the callback is expected to hide it.
            setLoadingVisible(true)
            val applicationContext: Application? = SdkManagerInstance.sdkManager?.readerManager?.applicationContext
            // Online, the cache buster is the current time, forcing a fresh response; offline, the
            // last stored timestamp is reused so a cached response can match, falling back to the
            // current time if none is stored. The !! throws when no application context is
            // available offline.
            val lastUpdatedString: String = if(NetworkUtils.isInternetActive(applicationContext)) System.currentTimeMillis().toString() else
                applicationContext!!.getSharedPreferences("lastCheckedFilePrefs", Context.MODE_PRIVATE)?.run {
                    getString(lastCheckedTimestampKey, "")
                } ?: System.currentTimeMillis().toString()

            // The publication id placeholder is blanked because the publications are sent in the
            // body instead.
            val url = SdkManagerInstance.sdkManager?.readerManager?.applicationContext?.resources?.getString(R.string.ps_urls_latest_editions)
                ?.replace("{{{PBID}}}", "")
                ?.replace("{{{CACHE_BUSTER}}}", lastUpdatedString)

            // The body is a JSON array of publication guids, empty if the group has none.
            val body = JSONArray()
            publication?.publications?.forEach {
                body.put(it.guid)
            }

            //Create options
            val feedOptions = ContentOptions().apply {
                // Request method code 1, paired with the post body below.
                this.httpRequestMethod = 1
                this.postBody = body.toString()
            }

            //Perform request
            SdkManagerInstance.sdkManager?.readerManager?.contentManager?.getFeed(url, feedOptions, downloadListOfEditionsCallback(this, applicationContext, lastUpdatedString))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun setLoadingVisible(activate: Boolean) {
        try {
            // Posted so the flipper change runs on the view's thread; child 1 is the loading view,
            // child 0 the content.
            contentFragment?.contentView?.post { contentFragment?.contentFlipper?.displayedChild = if(activate) 1 else 0 }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val lastCheckedTimestampKey = "lastCheckedTimestamp"
    }
}
