package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.util.Log
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.fragment.SinglePublicationFragment
import com.sollario.readerui.fragment.UIBaseFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Loads the latest edition of every feed in the group in parallel and shows them as one list, kept
 * in feed order.
 */
class FeedEditionPublicationGroup : SinglePublicationFragment() {
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    override fun createContentFragment(): UIBaseFragment{
        return FeedEditionGroupPublicationFragment()
    }

    override val publicationGuid: String?
        get() {
            //No single publication guid for feed edition groups
            return null
        }

    private var pendingLoad: Runnable? = null
    private var completedCount = 0
    private var totalCount = 0
    /**
     * Rebuilt from modelsByIndex only once every feed has reported, so it holds results in feed
     * order rather than arrival order.
     */
    private val loadedModels = arrayListOf<PublishedEditionsModel>()

    /**
     * Maps a feed's application guid to its configured name, which replaces the edition's own name
     * when the list is built.
     */
    private val namesByGuid = mutableMapOf<String, String>()
    /**
     * Keyed by feed position so callbacks that finish out of order can still be assembled in the
     * original order; failed feeds simply leave a gap.
     */
    private val modelsByIndex =
        mutableMapOf<Int, PublishedEditionsModel>()



    override fun newsstandManagerReady() {
        super.newsstandManagerReady()

        Log.d("FeedEditionGroup", "newsstandManagerReady - starting feed edition group loading")
        //Load Editions
        try {
            // Posted to the root view so loading starts after the current layout pass; a null root
            // view throws and is only logged.
            mRootView!!.post { loadFeedEditionGroups() }
        } catch (e: Throwable) {
            Log.e("FeedEditionGroup", "newsstandManagerReady failed", e)
        }
    }




    override fun refreshGroupContent() {
        //Nothing to do here
    }

    private fun loadFeedEditionGroups() {
        // A group with no feeds finishes at once with no content, since no callback would ever
        // raise completedCount to trigger the final step.
        totalCount = publication?.publications?.size ?: 0
        completedCount = 0
        loadedModels.clear()

        namesByGuid.clear()
        modelsByIndex.clear()

        Log.d("FeedEditionGroup", "Loading $totalCount publications")

        if (totalCount == 0){
            loadContent(null,null)
            return
        }

        try {
            showRefreshing(true)

            // Each feed bumps completedCount exactly once, on success, failure or thrown
            // exception, so the final conversion runs after the last one.
            publication?.publications?.forEachIndexed { index, item ->
                namesByGuid[item.applicationGuid] = item.name
                loadSingleFeedEdition(index,item.applicationGuid, item.domain)
            }
        } catch (e: Throwable) {
            Log.e("FeedEditionGroup", "loadFeedEditionGroups failed", e)
            showRefreshing(false)
        }
    }

    private fun loadSingleFeedEdition(i: Int,applicationGuid: String, domain: String?) {
        try {
            val appCode = SdkManagerInstance.instance?.configModel?.app?.code

            // With an empty or missing domain the URL stays null and the download is asked for by
            // app code and guid alone.
            val listUrl = domain?.takeIf { it.isNotEmpty() }?.let { domainValue ->
                SdkManagerInstance.instance
                    ?.readerManager
                    ?.applicationContext
                    ?.getString(R.string.urls_sdk_listPublishedEditionsForDomain)
                    ?.replace("{{{domain}}}", domainValue)
            }

            val listener = object : CompletedPublishedEditionsListener {

                override fun onCompleted(model: PublishedEditionsModel?, result: ContentDownloadResult?) {
                    // Counters and maps are touched only on the UI thread, so parallel callbacks
                    // never race. If the fragment has detached the result is dropped and
                    // completedCount stops short, so the group never finishes.
                    activity?.runOnUiThread {
                        Log.d(
                            "FeedEditionGroup",
                            "onCompleted called - model: ${model != null}, result: $result"
                        )

                        try {
                            if (result == ContentDownloadResult.SUCCESS && model != null) {
                                Log.d("FeedEditionGroup", "Added model for feed edition $i")

                                modelsByIndex[i] = model
                            } else {
                                Log.w("FeedEditionGroup", "No content returned for feed edition $i")
                            }


                        } catch (e: Throwable) {
                            Log.e("FeedEditionGroup", "onCompleted failed", e)
                        } finally {
                            // In finally so a failed or throwing callback still counts towards
                            // totalCount.
                            completedCount++
                            convertFeedEditionsToPublicationGroup()
                        }
                    }?: run {
                        Log.e("FeedEditionGroup", "activity is null")
                    }
                }

            }

            SdkManagerInstance.instance?.publishedEditionsManager?.downloadPublishedEditions(
                listUrl,
                appCode,
                applicationGuid,
                ContentOptions().apply {
                    // Only the newest edition of each feed is wanted.
                    count = 1
                },
                listener
            )
        } catch (e: Throwable) {
            Log.e("FeedEditionGroup", "loadSingleFeedEdition failed for $applicationGuid", e)
            // A synchronous failure counts as done too; otherwise the group would wait forever for
            // a callback that never comes.
            completedCount++
            convertFeedEditionsToPublicationGroup()
        }
    }

    private fun convertFeedEditionsToPublicationGroup() {
        // Called after every completion; only the last one, when completedCount reaches
        // totalCount, builds the list.
        if (completedCount < totalCount) return  // keep waiting
        //Ensure result is in correct order
        loadedModels.clear()
        for (i in 0 until totalCount) {
            modelsByIndex[i]?.let { loadedModels.add(it) }
        }


        try {
            val allEditions: List<PublishedEdition> =
                loadedModels.flatMap { model: PublishedEditionsModel ->
                    model.flatMap { item ->
                        item.editions?.toList() ?: emptyList()
                    }
                }


            // Editions without an application guid are dropped, and only the first edition per
            // guid is kept, so each feed shows at most once.
            val filtered = allEditions.filter { !it.applicationGuid.isNullOrEmpty() }
            val unique = filtered.distinctBy { it.applicationGuid }

            val finalEditions = unique.map { edition ->
                val feedName = namesByGuid[edition.applicationGuid] ?: edition.name
                // For example, an edition whose guid is in namesByGuid as "Sports" is shown as
                // "Sports" whatever its own name is.
                edition.copy(name = feedName)
            }

            finishGroupLoading(ArrayList(finalEditions))

        } catch (e: Throwable) {
            Log.e("FeedEditionGroup", "convertFeedEditionsToPublicationGroup failed", e)
        }
    }

    fun finishGroupLoading(allEditionsList: ArrayList<PublishedEdition>?) {
        try {
            //Create new Publication Group
            val group = PublicationGroup()

            // Store the group
            manager?.publicationGroup = group

            contentFragment?.let { fragment ->
                try {
                    //Assign manager
                    fragment.manager = manager

                    val fragmentTag = "NewsstandFragmentTag"
                    // Committing after state is saved would throw, so the work is deferred to
                    // onResume through pendingLoad.
                    if (isAdded && !childFragmentManager.isStateSaved) {
                        val trans = childFragmentManager.beginTransaction()
                        trans.add(R.id.ps_singlePublication_fragmentTarget, fragment, fragmentTag)

                        // Add callback to run after commit completes
                        trans.runOnCommit {
                            (fragment as? FeedEditionGroupPublicationFragment)?.setPublishedEdition(allEditionsList)
                        }

                        trans.commit()
                    } else {
                        // Fragment not yet attached or state saved, queue the operation
                        pendingLoad = Runnable { finishGroupLoading(allEditionsList) }
                    }
                } catch (e: Throwable) {
                    Log.e("FeedEditionGroup", "fragment transaction failed", e)
                }
            }

        } catch (e: Throwable) {
            Log.e("FeedEditionGroup", "finishGroupLoading failed", e)
        }
    }


    override fun doPostOnCreateView(restored: Boolean) {
        super.doPostOnCreateView(restored)
        swipeRefreshLayout = mRootView?.findViewById(R.id.ps_swipeRefreshLayout)
        swipeRefreshLayout?.setOnRefreshListener {
            manager?.refreshContent()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // A deferred load would target views that no longer exist, so it is dropped along with
        // them.
        pendingLoad = null
    }

    override fun onResume() {
        super.onResume()
        // Cleared before running because finishGroupLoading may queue itself again.
        pendingLoad?.let { pending ->
            pendingLoad = null
            pending.run()
        }
    }

    private fun showRefreshing(show: Boolean) {
        try {
            swipeRefreshLayout?.let { layout ->
                layout.isRefreshing = show
            }
        } catch (e: Throwable) {
            Log.e("FeedEditionGroup", "showRefreshing failed", e)
        }
    }
}
