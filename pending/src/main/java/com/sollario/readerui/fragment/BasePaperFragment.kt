package com.sollario.readerui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Base of the paper screens (today's paper, a single publication): it owns the newsstand manager,
 * makes it ready, has it download the publication groups and hands each group to
 * onPublicationsLoaded, with the number of downloaded (key 1) and other (key 0) editions. The
 * subclass names the layout, the publication and the content pane.
 */
internal abstract class BasePaperFragment : Fragment() {

    var manager: NewsstandManager? = null
    var contentFragment: UIBaseFragment<*, *>? = null

    abstract val layout: Int
    open val editionId: Long? get() = null
    open val subtitle: String? get() = null

    /** Runs once the manager is ready and the groups are asked for. */
    open val completionCallback: (() -> Unit)? get() = null

    abstract fun createContentFragment(): UIBaseFragment<*, *>

    abstract fun getPublicationGuid(): String?

    open fun shouldShowToolbar(): Boolean = true

    open fun setupArguments(args: Bundle?) {}

    /** Shows or hides the toolbar and its subtitle. */
    open fun setupViews(rootView: View?) {
        rootView?.findViewById<View>(R.id.ps_paper_toolbar)?.visibility = if (shouldShowToolbar()) View.VISIBLE else View.GONE
        rootView?.findViewById<TextView>(R.id.ps_paper_subtitle)?.text = subtitle
    }

    /** Makes the content pane and gives it the manager. */
    open fun setupContent() {
        contentFragment = createContentFragment().also { it.manager = manager }
    }

    /** A group arrived; the content pane works with this screen's manager. */
    open fun onPublicationsLoaded(publicationGroup: PublicationGroup?, editionCounts: HashMap<Long, Int>?) {
        contentFragment?.manager = manager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupArguments(arguments)
        manager = NewsstandManager(requireActivity().application).also { it.singlePublicationId = getPublicationGuid() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
        setupContent()
        loadPublications()
    }

    private fun loadPublications() {
        val manager = manager ?: return
        manager.onGroupReady = { group, _ ->
            view?.post { if (isAdded) onPublicationsLoaded(group, editionCounts(group)) }
        }
        manager.makeReady({
            manager.downloadPubGroups(manager.timestampMillis)
            completionCallback?.invoke()
        }, false)
    }

    override fun onDestroy() {
        manager?.let {
            it.onGroupReady = null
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
            val distinct = all.distinctBy { it.editionGuid }
            val downloaded = distinct.count { it.isDownloaded }
            return hashMapOf(1L to downloaded, 0L to distinct.size - downloaded)
        }
    }
}
