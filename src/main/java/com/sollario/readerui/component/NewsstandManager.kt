/*
 * Loads and keeps a newsstand's publication data for the reader UI on top of the reader SDK.
 * makeReady fills missing IDs from resources and starts the SDK; downloadPubGroups then fetches
 * either a publication-group feed by groupsId or, when that is empty, a single publication by
 * singlePublicationId. Parsed group responses are merged with editions stored in the database
 * through updatePublicationGroups and mergeEditions, which end in publishGroup filling
 * publicationsById and calling onGroupReady. mergeEdition later folds single updated pages into
 * the same publicationGroup and passes them to pageListener. Methods that parse or download move
 * themselves off the main thread, and most methods report a throwable through reportException
 * instead of rethrowing it.
 */
package com.sollario.readerui.component

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.android.volley.Cache
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.popups.PSPopupContainerActivity
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.ReaderPublication
import com.sollario.reader_sdk.component.pageprompt.ActionRouter
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.fragment.reader.PSPopupReader
import com.sollario.readerui.activity.PSContainerActivity
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.component.model.SupplementGroup
import com.sollario.readerui.component.model.ThumbnailMode
import com.sollario.readerui.component.parser.PubGroupParser
import com.sollario.readerui.component.parser.SupplementGroupParser
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

/**
 * Holds the state of one newsstand; the application is used for string and boolean resources,
 * shared preferences and network checks, and is passed to the SDK when a download starts or the
 * SDK is initialized.
 */
open class NewsstandManager(val application: Application) {

    companion object {
        /**
         * Tag given to every ContentException this class creates, so reported errors can be traced
         * to this manager.
         */
        const val logTag = "PS_NewsstandManager"

        /**
         * These companion flags are shared by all instances; makeReady overwrites both date-format
         * flags from boolean resources each time it runs, so values set in code before that call
         * do not survive it.
         */
        @JvmField
        var useFormatDateInLeadEdition: Boolean = true
        @JvmField
        var useFormatDateInAdapters: Boolean = true
        @JvmField
        var thumbnailMode: ThumbnailMode = ThumbnailMode.DEFAULT

        /**
         * A null exception does nothing; a non-null one is always printed, but is forwarded to
         * ReaderManager.reportError only when the SDK instance exists, so errors raised before
         * makeReady initializes the SDK reach only the log.
         */
        @JvmStatic
        fun reportException(e: ContentException?) {
            e?.printStackTrace()
            if (ReaderManagerInstance.getInstance() != null && e != null) ReaderManager.reportError(e)
        }

        /**
         * Opens PSContainerActivity with the extras "activityTitle" (the settings title resource)
         * and "fragmentToContain" set to "settings"; any throwable is reported and swallowed, so
         * callers get no signal that the screen did not open.
         */
        @JvmStatic
        fun openSettings(con: FragmentActivity?) {
            try {
                val intent = Intent(con, PSContainerActivity::class.java)
                intent.putExtra("activityTitle", con?.getString(R.string.ps_settings_title))
                intent.putExtra("fragmentToContain", "settings")
                con?.startActivity(intent)
            } catch (t: Throwable) {
                reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
                // SINK INNER LOGGING
            }
        }

        /**
         * Copies date and publicationName from the second argument onto the first, each only when
         * the source value is non-empty. Example: if readerEdition.date is "" and edition.date is
         * "03-2020", edition keeps "03-2020"; a blank parsed value never wipes a stored one.
         */
        @JvmStatic
        fun copyEditionInfo(edition: ReaderEdition, readerEdition: ReaderEdition) {
            try {
                if (!TextUtils.isEmpty(readerEdition.date)) edition.date = readerEdition.date
                if (!TextUtils.isEmpty(readerEdition.publicationName)) edition.publicationName = readerEdition.publicationName
            } catch (t: Throwable) {
                reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
                // SINK INNER LOGGING
            }
        }

        // Looks up every supplement in the database and hands the collected editions to the callback once all have answered
        @JvmStatic
        fun mergeSupplementsFromDatabase(supplements: ArrayList<ReaderEdition>,
                                         callback: (ArrayList<ReaderEdition>) -> Unit) {
            try {
                // Results are stored by the supplement's index, so the final list keeps the input
                // order even when database answers arrive in a different order.
                val supplementEditions: Array<ReaderEdition?> = arrayOfNulls(supplements.size)
                // Countdown of outstanding lookups; the callback fires only when it reaches zero.
                var supplementsRequested = supplements.size
                // An empty input list calls back at once with a new empty list, since no lookup
                // would ever decrement the counter.
                if (supplementsRequested == 0) callback.invoke(ArrayList())
                else {
                    supplements.forEachIndexed { index: Int, it: ReaderEdition ->
                        ReaderManagerInstance.getInstance()?.contentManager?.getEdition(it.editionGuid, object : ResultListener<ReaderEdition> {
                            override fun onResult(error: ContentException?, result: ReaderEdition?) {
                                try {
                                    // When the database has no record (null result), the parsed
                                    // supplement itself is kept in its slot.
                                    supplementEditions[index] = result ?: it
                                    supplementsRequested -= 1
                                    // Example: with three supplements answering in the order 2, 0,
                                    // 1, the counter goes 3 to 2 to 1 to 0 and the callback fires
                                    // on the third answer with editions in order 0, 1, 2.
                                    if (supplementsRequested == 0) {
                                        val tempList = ArrayList<ReaderEdition>()
                                        supplementEditions.forEach {
                                            // Slots are all filled by the time the counter hits
                                            // zero, since every answer writes a result or the
                                            // parsed edition first; the null check only satisfies
                                            // the array's nullable type.
                                            if (it != null) tempList += it
                                        }
                                        callback.invoke(tempList)
                                    }
                                } catch (t: Throwable) {
                                    reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
                                    // SINK INNER LOGGING
                                }
                            }
                        })
                    }
                }
            } catch (t: Throwable) {
                reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
                // If setting up the lookups throws, the caller still gets a callback, with the
                // unmerged input list.
                callback.invoke(supplements)
                // CONTINUE AFTER FAILURE INNER LOGGING
            }
        }
    }

    /**
     * Set by registerActionObserver; each call replaces the stored router with a new one.
     */
    var actionObserver: ActionRouter? = null

    /**
     * The three IDs below are filled by makeReady from config resources only when empty, so values
     * assigned before makeReady take precedence. When both IDs are set, downloadPubGroups uses
     * groupsId and ignores singlePublicationId.
     */
    var singlePublicationId: String? = null
    var groupsId: String? = null
    var apiKey: String? = null

    /**
     * Only its count is read here, by downloadSinglePublication, to limit how many editions are
     * requested.
     */
    var publicationModel: PublicationModel? = null
    /**
     * The group currently shown; handlePubGroupResponse and loadPublicationGroup replace it, and
     * the merge methods replace its edition lists in place.
     */
    var publicationGroup: PublicationGroup? = null
    /**
     * Keys are publication IDs lowercased with Locale.ROOT. It is recreated as an empty map before
     * each new group load and stays null until then, so publishGroup's writes are skipped on a
     * fresh manager.
     */
    var publicationsById: HashMap<String?, PageCollection>? = null

    /**
     * Called by publishGroup with the group and the ID map once merging finishes.
     */
    var onGroupReady: ((PublicationGroup?, HashMap<String?, PageCollection>?) -> Unit)? = null
    /**
     * Called by mergeEdition with the stored object the page was merged into, or with the incoming
     * page when no stored edition matched.
     */
    var pageListener: ((PageCollection?) -> Unit)? = null

    var ready: Boolean = false

    /**
     * Passed by refreshContent to downloadPubGroups; null means no month filter in the
     * single-publication request.
     */
    var timestampMillis: Long? = null
    var feedContent: String? = null


    fun registerActionObserver() {
        try {
            // The router is built with this manager and the value 1, then added and enabled on the
            // SDK action manager; if the SDK instance is null both calls are skipped.
            actionObserver = ActionRouter(this, 1)
            ReaderManagerInstance.getInstance()?.actionManager?.addObserver(actionObserver)
            ReaderManagerInstance.getInstance()?.actionManager?.enableObserver(actionObserver)
        } catch (t: Throwable) {
            reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
            // SINK INNER LOGGING
        }
    }


    fun publishGroup() {
        // associateBy keeps the last edition for a publication ID, so with two group editions
        // sharing an ID only the later one ends up in the map.
        val pubsById: Map<String?, PageCollection>? = publicationGroup?.pubGroupEditions?.associateBy({
            it.publicationId.lowercase(Locale.ROOT)
        }, {
            it
        })
        try {
            publicationGroup?.leadEdition?.let {
                // The lead edition is written before the group editions, so a group edition with
                // the same lowercased publication ID overwrites the lead's entry. Entries from
                // publicationGroup.editions are never added to this map.
                publicationsById?.put(it.publicationId.lowercase(Locale.ROOT), it)
            }
            pubsById?.let { publicationsById?.putAll(it) }
            // Passes the live map object, not a copy; later group loads clear it by assigning a
            // new map, not by mutating this one.
            onGroupReady?.invoke(publicationGroup, publicationsById)
        } catch (t: Throwable) {
            reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
            // SINK INNER LOGGING
        }
    }


    fun handlePubGroupResponse(response: String?, cached: Cache.Entry?) {
        try {
            // On the main thread the call is resubmitted to PSThreadManager and the same method
            // runs again on a worker thread, where this check fails and the parsing branch runs.
            if (Looper.myLooper() === Looper.getMainLooper()) {
                PSThreadManager.getInstance().submit(Runnable {
                    handlePubGroupResponse(response, cached)
                })
            } else {
                // The text parsed is taken from the cache entry's data; a null entry or an empty
                // body leaves the current group untouched.
                val body: ByteArray? = cached?.data
                val rawResponse = if (body != null) String(body) else null
                if (rawResponse != null && rawResponse.isNotEmpty()) {
                    val parser = PubGroupParser()
                    ReaderManagerInstance.getInstance()?.parserManager?.parse(parser, rawResponse, null)
                    // State is reset only after a successful parse: a failed or empty parse keeps
                    // the previous group and map.
                    if (parser.mResult != null) {
                        publicationsById = HashMap()
                        publicationGroup = parser.mResult as PublicationGroup?
                        ReaderManagerInstance.getInstance()?.contentManager?.getEditionListFromDb(
                                publicationGroup?.pubGroupEditions?.map { it.editionGuid }?.toList(),
                                object : ResultListener<MutableList<PageCollection>> {
                                    override fun onResult(error: ContentException?, result: MutableList<PageCollection>?) {
                                        try {
                                            this@NewsstandManager.updatePublicationGroups(result)
                                        } catch (t: Throwable) {
                                            reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
                                            // SINK INNER LOGGING
                                        }

                                    }
                                })
                    }
                }
            }
        } catch (t: Throwable) {
            reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
            // SINK INNER LOGGING
        }
    }


    /**
     * First pass: each parsed group edition is matched case-insensitively by GUID against the
     * database records; a matching record receives the parsed date and name, replaces the parsed
     * edition, and is written back through updateEdition. Unmatched parsed editions stay as they
     * are. Example: parsed A, B with database record b (same GUID as B) gives A, b. Null or empty
     * database results skip this pass but the method still continues to the second lookup.
     */
    fun updatePublicationGroups(dbEditions: MutableList<PageCollection>?) {
        try {
            if (dbEditions != null && !dbEditions.isEmpty()) {
                val publicationEditions: ArrayList<ReaderEdition> = ArrayList()
                publicationGroup?.pubGroupEditions?.forEach { edition ->
                    var parsedUpdated = false
                    dbEditions.forEach {
                        // Every matching record is added, so two database records with one GUID
                        // both appear in the resulting list.
                        if (it is ReaderEdition && edition.editionGuid.equals(it.editionGuid, true)) {
                            copyEditionInfo(it, edition)

                            publicationEditions.add(it)
                            ReaderManagerInstance.getInstance()?.contentManager?.updateEdition(it, null)
                            parsedUpdated = true
                        }
                    }
                    if (!parsedUpdated) publicationEditions.add(edition)
                }
                publicationEditions.trimToSize()
                // Only a non-empty result replaces the list, so an empty or missing
                // pubGroupEditions list is left as it was.
                if (publicationEditions.size > 0) {
                    publicationGroup?.pubGroupEditions = publicationEditions
                }
            }
            // Second pass collects the GUIDs of the group's editions plus the lead edition; the
            // lead GUID is appended even when it is already among the editions.
            val nonPopupEditionIds: MutableList<String?>? = publicationGroup?.editions?.mapTo(ArrayList(publicationGroup?.editions?.size
                    ?: 0)) { it.editionGuid }?.toMutableList()
            publicationGroup?.leadEdition?.editionGuid?.let { nonPopupEditionIds?.add(it) }
            // With any GUIDs the merge continues asynchronously in mergeEditions, which ends in
            // publishGroup; with none, the group is published directly, so onGroupReady is reached
            // on both paths unless an exception is thrown.
            if(nonPopupEditionIds != null && !nonPopupEditionIds.isEmpty()) {

                ReaderManagerInstance.getInstance()?.contentManager?.getEditionListFromDb(
                        nonPopupEditionIds,
                        object : ResultListener<MutableList<PageCollection>> {
                            override fun onResult(error: ContentException?, result: MutableList<PageCollection>?) {
                                try {
                                    this@NewsstandManager.mergeEditions(result)
                                } catch (t: Throwable) {
                                    reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
                                    // SINK INNER LOGGING
                                }
                            }
                        })
            } else {
                this.publishGroup()
            }
        } catch (t: Throwable) {
            reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
            // SINK INNER LOGGING
        }
    }


    /**
     * Builds a group for a single publication without a group feed: its first edition becomes the
     * lead and the full edition list, lead included, becomes the group's editions. A null
     * publication or one without editions changes nothing and publishes nothing.
     */
    fun loadPublicationGroup(singleEdition: ReaderPublication?) {
        try {
            if(singleEdition != null && !singleEdition.editions.isNullOrEmpty()) {
                publicationGroup = PublicationGroup()
                if (!singleEdition.editions.isNullOrEmpty()) publicationGroup?.leadEdition = singleEdition.editions[0]
                // If the editions are a List type other than ArrayList, the cast fails and the
                // group gets an empty editions list.
                publicationGroup?.editions = (singleEdition.editions as? ArrayList<ReaderEdition>) ?: ArrayList()
                publicationsById = HashMap()
                // The group's own editions are passed as the merge input, so each edition matches
                // itself and the call mainly serves to run publishGroup.
                mergeEditions(publicationGroup?.editions)
            }
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, logTag)
            exception.setInternalException(t)
            reportException(exception)
            // SINK INNER LOGGING
        }
    }


    fun handleSupplementResponse(supplementPage: Feed?) {
        try {
            // Same thread hop as in handlePubGroupResponse: the main-thread call is resubmitted
            // and the parsing runs on a PSThreadManager worker.
            if (Looper.myLooper() === Looper.getMainLooper()) {
                PSThreadManager.getInstance().submit(Runnable {
                    handleSupplementResponse(supplementPage)
                })
            } else {
                val rawResponse: String? = supplementPage?.content
                if (rawResponse != null && rawResponse.isNotEmpty()) {
                    val parser = SupplementGroupParser()
                    ReaderManagerInstance.getInstance()?.parserManager?.parse(parser, rawResponse, null)
                    parser.mResult?.let {
                        // The parser result is cast to SupplementGroup; any other result type
                        // throws and is reported by the outer handler.
                        val supplements: ArrayList<ReaderEdition>? = (it as SupplementGroup).supplements
                        if (supplements != null) {
                            // The parsed supplements are first looked up in the database; the
                            // merge below runs only when all lookups have answered.
                            mergeSupplementsFromDatabase(supplements) { it ->
                                try {
                                    val publicationEditions: ArrayList<ReaderEdition> = ArrayList()
                                    // Walks the supplements already held by the group; each one
                                    // with a case-insensitive GUID match among the parsed
                                    // supplements receives the parsed date and name and is written
                                    // back through updateEdition.
                                    publicationGroup?.supplements?.forEach { exitingSupplement ->
                                        var matchFound = false
                                        (parser.mResult as SupplementGroup?)?.supplements?.forEach { incomingSupplement ->
                                            if (exitingSupplement.editionGuid.equals(incomingSupplement.editionGuid, true)) {
                                                matchFound = true
                                                copyEditionInfo(exitingSupplement, incomingSupplement)
                                                ReaderManagerInstance.getInstance()?.contentManager?.updateEdition(exitingSupplement, null)
                                            }
                                        }
                                        // Both branches add the existing supplement, so the
                                        // resulting list always holds exactly the existing
                                        // supplements in their old order and parsed supplements
                                        // with new GUIDs are not added.
                                        if (!matchFound) {
                                            publicationEditions.add(exitingSupplement)
                                        } else {
                                            publicationEditions.add(exitingSupplement)
                                        }
                                    }
                                    publicationEditions.trimToSize()
                                    // A group with no existing supplements yields an empty list,
                                    // which is not assigned.
                                    if (publicationEditions.size > 0) {
                                        publicationGroup?.supplements = publicationEditions
                                    }
                                } catch (t: Throwable) {
                                    reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
                                    // SINK INNER LOGGING
                                }
                            }
                        } else {
                            // A parsed group without a supplements list assigns null to the
                            // group's supplements.
                            publicationGroup?.supplements = supplements
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
            // SINK INNER LOGGING
        }
    }

    /**
     * Null input skips both merges but still publishes the group; otherwise the lead is merged
     * first, then the editions list, and publishGroup always runs at the end.
     */
    fun mergeEditions(dbEditions: List<PageCollection>?) {
        try {
            dbEditions?.let {
                if (publicationGroup?.leadEdition != null) {
                    // only the first database record matching the lead edition replaces it
                    run static@{
                        it.forEach {
                            // The matching database record takes the cached lead's date and name
                            // before it replaces the lead object.
                            if (it is ReaderEdition && it.editionGuid.equals(publicationGroup?.leadEdition?.editionGuid, true)) {
                                publicationGroup?.leadEdition?.let {leadCache ->
                                    copyEditionInfo(it, leadCache)
                                    publicationGroup?.leadEdition = it
                                }
                                // Returning to the static label leaves the run block, which stops
                                // the loop after the first match.
                                return@static
                            }
                        }
                    }
                }
                val publicationEditions: ArrayList<ReaderEdition> = ArrayList()
                publicationGroup?.editions?.forEach { edition ->
                    var parsedUpdated = false
                    // Same rule as in updatePublicationGroups but without writing records back:
                    // matched records take the parsed date and name and replace the edition,
                    // unmatched editions are kept, and duplicate matches all appear.
                    dbEditions.forEach {
                        if (it is ReaderEdition && edition.editionGuid.equals(it.editionGuid, true)) {
                            copyEditionInfo(it, edition)
                            publicationEditions.add(it)
                            parsedUpdated = true
                        }
                    }
                    if (!parsedUpdated) {
                        publicationEditions.add(edition)
                    }
                }
                publicationEditions.trimToSize()
                // Only a non-empty result replaces the editions list, so a group with no editions
                // keeps its old value.
                if (publicationEditions.size > 0) {
                    publicationGroup?.editions = publicationEditions
                }
            }
            this@NewsstandManager.publishGroup()
        } catch (t: Throwable) {
            reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
            // SINK INNER LOGGING
        }
    }

    /**
     * Routes an updated page by publication and GUID: same publication and GUID as the lead merges
     * into the lead; same publication but another GUID merges into the first matching entry of
     * editions; another publication merges into the first matching entry of pubGroupEditions.
     * Pages that are not ReaderEdition pass through unchanged, and a null page reaches
     * pageListener as null.
     */
    fun mergeEdition(page: PageCollection?) {
        try {
            var publication = page
            if (page is ReaderEdition) {
                if (publicationGroup?.leadEdition?.publicationId?.equals(page.publicationId, true) == true) {
                    if (page.editionGuid.equals(publicationGroup?.leadEdition?.editionGuid, true)) {
                        publicationGroup?.leadEdition?.let {
                            val publicationName = it.publicationName
                            val date = it.date
                            // Whatever mergeWith copies, the stored name and date are saved before
                            // and restored after, so the stored values always win over the
                            // incoming page's.
                            it.mergeWith(publication)
                            it.publicationName = publicationName
                            it.date = date
                            publicationGroup?.leadEdition = it
                            publication = it
                        }
                    } else {
                        // -1 marks no match; a page whose GUID is not in editions is passed on to
                        // pageListener as the incoming object and nothing stored changes.
                        var editionFound = -1
                        run static@{
                            publicationGroup?.editions?.forEachIndexed { index, item ->
                                if (item.editionGuid.equals(page.editionGuid, true)) {
                                    editionFound = index
                                    return@static
                                }
                            }
                        }
                        if(editionFound != -1) {
                            publicationGroup?.editions?.get(editionFound)?.let {

                                val publicationName = it.publicationName
                                val date = it.date

                                it.mergeWith(publication)
                                it.publicationName = publicationName
                                it.date = date
                                publicationGroup?.editions?.set(editionFound, it)
                                publication = it
                            }
                        }
                    }
                } else {
                    // Pages of other publications are searched in pubGroupEditions only; the first
                    // case-insensitive GUID match is the one merged.
                    var editionFound = -1
                    run static@{
                        publicationGroup?.pubGroupEditions?.forEachIndexed { index, item ->
                            if (item.editionGuid.equals(page.editionGuid, true)) {
                                editionFound = index
                                return@static
                            }
                        }
                    }
                    if(editionFound != -1) {
                        publicationGroup?.pubGroupEditions?.get(editionFound)?.let {

                            val publicationName = it.publicationName
                            val date = it.date

                            it.mergeWith(publication)
                            it.publicationName = publicationName
                            it.date = date
                            publicationGroup?.pubGroupEditions?.set(editionFound, it)
                            publication = it
                        }
                    }
                }
            }
            pageListener?.invoke(publication)
        } catch (t: Throwable) {
            reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
            // SINK INNER LOGGING
        }
    }

    open fun downloadPubGroups(timestamp: Long?) {
        val app: Application = this.application
        try {
            // A call on the main thread is resubmitted to PSThreadManager so the download starts
            // from a worker thread.
            if (Looper.myLooper() === Looper.getMainLooper()) {
                PSThreadManager.getInstance().submit(Runnable {
                    downloadPubGroups(timestamp)
                })
            } else {
                // groupsId takes priority; when both IDs are empty nothing is requested and no
                // listener fires. The timestamp is used only on the single-publication path.
                if (!TextUtils.isEmpty(groupsId)) {
                    val listener: ResultListener<HashMap<String, String?>> = PubGroupDownloadListener(this)
                    val options = ContentOptions()
                    options.cacheStrategy = "prefer_network"
                    // The endpoint resource has its {{GROUPS_ID}} and {{TIME_ZONE_ID}}
                    // placeholders replaced; the Elvis fallback is needed because a mutable
                    // property cannot be smart-cast after the emptiness check.
                    var replacedUrl: String = app.getString(R.string.urls_endPoints_pubGroups).replace("{{GROUPS_ID}}", groupsId ?: "")
                    replacedUrl = replacedUrl.replace("{{TIME_ZONE_ID}}", app.getString(R.string.config_timeZoneId))
                    ReaderManagerInstance.getInstance()?.downloadsManager?.download(app, replacedUrl, options, listener)
                } else if (!TextUtils.isEmpty(singlePublicationId)) {
                    downloadSinglePublication(timestamp)
                }
            }
        } catch (t: Throwable) {
            reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
            // SINK INNER LOGGING
        }
    }

    /** Loads the manager's publications again (at its chosen date); the screens hear through onGroupReady. */
    fun refreshContent() {
        // Uses the stored timestampMillis, so a null value requests the latest editions without a
        // month filter.
        downloadPubGroups(timestampMillis)
    }

    /**
     * Requests the publication named by singlePublicationId with a prefer-network cache strategy;
     * the answer goes to a SinglePublicationListener holding this manager. Unlike
     * downloadPubGroups, this method does not check the thread itself.
     */
    fun downloadSinglePublication(timestamp: Long?) {
        try {
            val publicationListener = SinglePublicationListener(this)
            val spOptions = ContentOptions()
            spOptions.cacheStrategy = "prefer_network"

            spOptions.uniqueId = this.singlePublicationId

            if (timestamp != null) {
                // The month filter is formatted in UTC as month and year. Example: timestamp 0
                // gives "01-1970"; a moment late on the last day of a month in a zone east of UTC
                // can already fall in the next UTC month.
                val dateFormat = SimpleDateFormat("MM-yyyy", Locale.ENGLISH)
                dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                spOptions.date = dateFormat.format(Date(timestamp))
            }
            // Without a publicationModel the count option keeps its default value.
            publicationModel?.let {
                spOptions.count = it.count
            }

            ReaderManagerInstance.getInstance()?.contentManager?.getPublication(spOptions, publicationListener)
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, logTag)
            exception.setInternalException(t)
            reportException(exception)
            // SINK INNER LOGGING
        }
    }

    /**
     * A null edition does nothing. The reader is placed in reader_fragment_target, opened at the
     * given page when one is passed, and the optional callback is wrapped in a
     * LoadEditionListener.
     */
    open fun loadEdition(cont: Activity?, edition: ReaderEdition?, callback: (() -> Unit)? = null, page: BaseReaderPage? = null) {
        if (edition != null) {
            try {
                val options = ContentOptions()
                options.layoutId = R.id.reader_fragment_target
                if (page != null) {
                    options.pageId = page.pageId
                    options.pageNum = page.pageNum
                }
                val loadListener = LoadEditionListener(callback)
                // The popup fragment class is set on every load, before options are filled, so the
                // popup branch below reads back PSPopupReader.
                ReaderManagerInstance.getInstance().classManager?.setPopupsClass(PSPopupReader::class.java)
                options.lastModified = edition.lastModified
                // A null page makes the comparison null, so loads without a page always take the
                // normal branch.
                if (page?.pageType == "popup") {
                    val guid = page.editionGuid
                    options.pageType = page.pageType
                    options.activityClass = PSPopupContainerActivity::class.java
                    options.fragmentClass = ReaderManagerInstance.getInstance().classManager.popupsClass
                    options.wasLoadedFromReader = false
                    // Popup pages are opened by the page's edition GUID in the popup container
                    // activity, not by the edition object.
                    ReaderManagerInstance.getInstance().loadReader(cont, guid, options, loadListener)
                } else {
                    ReaderManagerInstance.getInstance()?.loadReader(cont, edition, options, loadListener)
                }
            } catch (t: Throwable) {
                reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
                // SINK INNER LOGGING
            }
        }
    }

    fun makeReady(readyCallback: () -> Unit, skipInit: Boolean) {
        val app: Application = this.application
        try {
            NewsstandManager.useFormatDateInLeadEdition = app.resources.getBoolean(R.bool.ps_newsstand_useFormatDateInLeadEdition)
            NewsstandManager.useFormatDateInAdapters = app.resources.getBoolean(R.bool.ps_newsstand_useFormatDateInAdapters)
            // Missing IDs and API key are read from config resources; values already set are kept.
            if (TextUtils.isEmpty(this.groupsId)) {
                this.groupsId = app.getString(R.string.config_groupsId)
            }
            if (TextUtils.isEmpty(this.singlePublicationId)) {
                this.singlePublicationId = app.getString(R.string.config_singlePublicationId)
            }
            if (TextUtils.isEmpty(this.apiKey)) {
                this.apiKey = app.getString(R.string.ps_api_key)
            }

            val mainListener = MakeReadyListener(this, readyCallback)
            // With skipInit, or when the SDK is already initialized, the ready listener is called
            // at once with true; otherwise the SDK is initialized with a NewsstandReaderManager
            // and the API key, and the ready listener is handed to SearchItemListener with the
            // value 0.
            if (!skipInit) {
                if ((ReaderManagerInstance.getInstance() == null) || ReaderManagerInstance.getInstance()?.isInitialized != true) {
                    val newsstandReaderManager = NewsstandReaderManager(app)
                    ReaderManagerInstance.init(newsstandReaderManager, this.apiKey, SearchItemListener(mainListener, 0))
                } else {
                    mainListener.invoke(true)
                }
            } else {
                mainListener.invoke(true)
            }
        } catch (t: Throwable) {
            reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
            // SINK INNER LOGGING
        }
    }


    /**
     * Returns false with no network at all. With a network it refreshes the SDK's wifi-only flag
     * from the settings file and allows downloads on wifi, or on any network when cellular
     * downloads are allowed.
     */
    fun canDownload(): Boolean {
        val mApplication: Application = this.application
        try {
            if (NetworkUtils.isNetworkAvailable(mApplication)) {
                val prefs: SharedPreferences = mApplication.getSharedPreferences("newsstandSettingsFile", Context.MODE_PRIVATE)
                // The negation of the preference stored as allowDownloadsOnCellular is written to
                // isDownloadOnWifiOnly; missing it counts as allowed, so the flag is false.
                ReaderManagerInstance.getInstance().isDownloadOnWifiOnly = !prefs.getBoolean("allowDownloadsOnCellular", true)
                // Example: on cellular with allowDownloadsOnCellular stored as false, the
                // wifi-only flag becomes true, wifi is off, and the result is false.
                return NetworkUtils.isWifiConnected(mApplication) || !ReaderManagerInstance.getInstance().isDownloadOnWifiOnly
            }
            return false
        } catch (t: Throwable) {
            reportException(ContentException(ContentException.Reason.EXCEPTION, logTag, t))
            // CALLING STILL SUCCESSFUL INNER LOGGING
        }
        // Reached only when the try block threw, since both of its paths return; after reporting,
        // the method answers true.
        return true
    }


}
