/*
 * Drives a paper screen's lifecycle. onCreate reads the arguments and builds the newsstand manager
 * with the screen's publication guid; onViewCreated sets up the views, builds the content pane,
 * then calls loadPublications, which wires onGroupReady and asks the manager to make itself ready.
 * Each group the manager reports is posted to the view and handed to onPublicationsLoaded with
 * counts from editionCounts. onDestroy unhooks the callback and the manager's action observer, and
 * subclasses supply the layout, the publication guid and the content pane.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sollario.psreadersdkcontainer.managers.ContainerNewsstandManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.timessdk.data.model.PublishedEdition
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Base of the paper screens (today's paper, a single publication, a group of publications): it
 * owns the newsstand manager, makes it ready (newsstandManagerReady), has it load the publications
 * and hands each group to onPublicationsLoaded, with the number of downloaded (key 1) and other
 * (key 0) editions. A single-publication screen without a publication (a group) loads its own
 * content instead. The subclass names the layout, the publication and the content pane.
 */
abstract class BasePaperFragment : Fragment() {

    /**
     * Created in onCreate; when createNewsstandManager returns null, loadPublications does
     * nothing.
     */
    var manager: NewsstandManager? = null
    /**
     * Set by setupContent in onViewCreated, so it is null until the view exists.
     */
    var contentFragment: UIBaseFragment<*, *>? = null

    /** The manager, as the container's screens name it. */
    val newsstandManager: NewsstandManager?
        get() = manager

    /** The screen's view (once created). */
    val mRootView: View
        get() = requireView()

    abstract val layout: Int
    open val editionId: Long? get() = null
    open val subtitle: String? get() = null

    /** Runs once the manager is ready and the groups are asked for. */
    open val completionCallback: (() -> Unit)? get() = null

    /**
     * Called once per view creation by setupContent; the pane it returns is given this screen's
     * manager.
     */
    abstract fun createContentFragment(): UIBaseFragment<*, *>

    abstract fun getPublicationGuid(): String?

    open fun shouldShowToolbar(): Boolean = true

    /** A single-publication screen without a publication shows a group, which loads its own content. */
    val isGroupScreen: Boolean
        get() = this is SinglePublicationFragment && getPublicationGuid() == null

    /** The screen's newsstand manager; a group screen's manager reloads the screen when refreshed. */
    open fun createNewsstandManager(): NewsstandManager? =
        if (isGroupScreen) ContainerNewsstandManager(requireActivity().application).also { it.reloadContent = { newsstandManagerReady() } }
        else NewsstandManager(requireActivity().application)

    /** Runs once the screen's views are made and set up. */
    open fun doPostOnCreateView(restored: Boolean) {}

    /**
     * The manager is ready: it loads the screen's publications (not for a group screen, which
     * loads its own), then the views take over (postDelayedInit).
     */
    open fun newsstandManagerReady() {
        // A group screen skips refreshContent because its ContainerNewsstandManager reloads
        // through reloadContent, which calls back into this method.
        if (!isGroupScreen) manager?.refreshContent()
        completionCallback?.invoke()
        // Runs after completionCallback, so subclass view work sees whatever the callback set up.
        postDelayedInit()
    }

    /** Runs after the manager is ready, for work on the views. */
    open fun postDelayedInit() {}

    /** Shows the content pane with this group (none: the pane shows it has nothing). */
    fun loadContent(publicationGroup: PublicationGroup?, counts: HashMap<Long, Int>?) {
        // Null counts are recomputed from the group. For example, a downloaded lead edition plus
        // two back issues that are not downloaded gives {1: 1, 0: 2}.
        onPublicationsLoaded(publicationGroup, counts ?: editionCounts(publicationGroup))
    }

    /**
     * The downloaded published editions changed (by edition guid): the group is shown again, those
     * editions counted as downloaded.
     */
    open fun onDownloadedEditionsUpdated(publicationGroup: PublicationGroup, downloaded: HashMap<String?, PublishedEdition?>?) {
        val all = ArrayList<ReaderEdition>()
        publicationGroup.leadEdition?.let { all += it }
        publicationGroup.editions?.let { all += it }
        publicationGroup.pubGroupEditions?.let { all += it }
        // An edition that sits in more than one slot, such as a lead edition also listed as a back
        // issue, is counted once by guid; supplements are never counted.
        val distinct = all.distinctBy { it.editionGuid }
        // An edition counts as downloaded if its own flag says so, or if its guid is a key in the
        // map, even with a null value.
        val downloadedCount = distinct.count { it.isDownloaded || downloaded?.containsKey(it.editionGuid) == true }
        // Example: 4 distinct editions, one flagged as downloaded and another present in the map,
        // gives {1: 2, 0: 2}.
        loadContent(publicationGroup, hashMapOf(1L to downloadedCount, 0L to distinct.size - downloadedCount))
    }

    open fun setupArguments(args: Bundle?) {}

    /** Shows or hides the toolbar and its subtitle. */
    open fun setupViews(rootView: View?) {
        // Views missing from the layout are skipped, and a null subtitle leaves the text view
        // empty.
        rootView?.findViewById<View>(R.id.ps_paper_toolbar)?.visibility = if (shouldShowToolbar()) View.VISIBLE else View.GONE
        rootView?.findViewById<TextView>(R.id.ps_paper_subtitle)?.text = subtitle
    }

    /** Makes the content pane and gives it the manager. */
    open fun setupContent() {
        // The pane receives the manager as it is now; onPublicationsLoaded hands it over again
        // with every group.
        contentFragment = createContentFragment().also { it.manager = manager }
    }

    /** A group arrived; the content pane works with this screen's manager. */
    open fun onPublicationsLoaded(publicationGroup: PublicationGroup?, editionCounts: HashMap<Long, Int>?) {
        // Reassigned on every group so the pane keeps using this screen's manager; subclasses
        // override this to show the group itself.
        contentFragment?.manager = manager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupArguments(arguments)
        // singlePublicationId is set before makeReady runs in onViewCreated. A null guid is what
        // makes a single-publication screen a group screen.
        manager = createNewsstandManager()?.also { it.singlePublicationId = getPublicationGuid() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
        setupContent()
        // restored is true when the fragment is rebuilt from saved state.
        doPostOnCreateView(savedInstanceState != null)
        // Runs last, after the content pane exists, so the groups the manager reports have a pane
        // to reach.
        loadPublications()
    }

    private fun loadPublications() {
        val manager = manager ?: return
        // The callback's second argument is ignored and the counts are recomputed from the group.
        // Delivery is posted to the view's queue, and is dropped when there is no view or the
        // fragment is no longer added.
        manager.onGroupReady = { group, _ ->
            view?.post { if (isAdded) onPublicationsLoaded(group, editionCounts(group)) }
        }
        // onGroupReady is assigned before makeReady, so groups reported while the manager gets
        // ready still arrive.
        manager.makeReady({ newsstandManagerReady() }, false)
    }

    override fun onDestroy() {
        manager?.let {
            // Cleared so that a late group callback cannot reach a destroyed screen.
            it.onGroupReady = null
            // Stops the reader's actions from reaching this manager's observer once the screen is
            // gone.
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(it.actionObserver)
        }
        super.onDestroy()
    }

    companion object {
        /** How many of the group's editions are downloaded (key 1) and not (key 0). */
        @JvmStatic
        fun editionCounts(group: PublicationGroup?): HashMap<Long, Int> {
            val all = ArrayList<ReaderEdition>()
            group?.leadEdition?.let { all += it }
            group?.editions?.let { all += it }
            group?.pubGroupEditions?.let { all += it }
            // Counts as onDownloadedEditionsUpdated does, but with each edition's own flag only.
            // For example, lead A (downloaded), editions [A, B] and liftouts [C] give {1: 1, 0:
            // 2}; a null group gives {1: 0, 0: 0}.
            val distinct = all.distinctBy { it.editionGuid }
            val downloaded = distinct.count { it.isDownloaded }
            return hashMapOf(1L to downloaded, 0L to distinct.size - downloaded)
        }
    }
}
