/*
 * A tabbed fragment that shows either an editions tab or a library tab in one container, and
 * prepares the data the editions tab needs. A remote config is fetched by app code, or a null
 * config is submitted when no code is set, and buildPublications turns a config's archives into
 * publication models. Tab changes swap a child fragment into the container by tag, reusing an
 * existing one, and copy styling and the publication models into it. On destroy both child
 * fragments are removed before the superclass runs.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.tab

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.fragment.app.FragmentTransaction
import callback.EditionCallback
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.Item
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.component.model.ThumbnailMode
import com.sollario.timessdk.SdkManagerInstance
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.TabTouchListener

/**
 * A Library and Editions tab layout.
 */
open class SollaRioEditionFragment : TabbedContentFragment() {

    companion object

    /**
     * Filled by buildPublications and handed to the editions tab each time it is shown; a list
     * built later only reaches that tab on its next show.
     */
    var publicationModels: ArrayList<PublicationModel>? = null
    /**
     * Used to download the remote config; when null, loadRemoteConfig requests nothing.
     */
    var configInstance: ConfigInstance? = null

    val visible: Boolean = true
    /**
     * Passed to the editions tab whenever it is shown.
     */
    var editionCallback: EditionCallback? = null
    /**
     * Fills the placeholder in the config endpoint URL; null or empty skips the download and
     * submits a null config instead.
     */
    var appCode: String? = null
    fun submitConfigLoad(newConfig: ConfigModel?, tabTouchListener: TabTouchListener) {
        // Queues the config work on the reader's thread manager instead of running it here; the
        // runnable receives this fragment, the config and the listener.
        PSThreadManager.getInstance().submit(
            ai.galvenor.sdk.tts.ActionRunnable(
                12,
                this@SollaRioEditionFragment,
                newConfig,
                tabTouchListener
            )
        )
    }
    /**
     * Builds one publication model per archive from its first item, and for archives with more
     * than one item attaches a child model for every item. Archives with no items add nothing; a
     * null config returns without change, and null or empty archives leave any earlier list in
     * place. Errors are printed and the list built so far is kept.
     */
    fun buildPublications(configModel: ConfigModel?) {
        if (configModel == null) return
        try {
            val archives = configModel.archives
            if (archives != null && archives.isNotEmpty()) {
                publicationModels = ArrayList()
                var publicationModel: PublicationModel? = null

                for (archive in archives) {
                    val editionsFromArchive: List<Item>? = archive.items
                    val archiveName = archive.name
                    val archiveType = archive.archiveType

                    if (editionsFromArchive.isNullOrEmpty()) {
                        // no-op
                    } else {
                        val totalSize = editionsFromArchive.size
                        val mainEdition = editionsFromArchive[0]

                        if (mainEdition != null) {
                            var type = mainEdition.type
                            val title = mainEdition.title ?: ""

                            if (archiveType != null && archiveType.isNotEmpty()) {
                                // Type rule, for example: archive type "kiosk" gives "kiosk"; any
                                // other non-empty archive type with 3 items gives "kiosk", and
                                // with 1 item gives "replica" if the item has no type, otherwise
                                // the item's own type. With no archive type, only a missing item
                                // type is replaced, by "replica".
                                type = when {
                                    "kiosk" == archiveType -> "kiosk"
                                    totalSize > 1 -> "kiosk" // group
                                    type == null -> "replica"
                                    else -> type
                                }
                            } else if (type == null) {
                                type = "replica"
                            }

                            // The archive name wins over the first item's label; with neither the
                            // name is empty.
                            val publicationName = archiveName ?: (mainEdition.label ?: "")
                            // Falls back to 30 pages when the archive reports no count; children
                            // below use the same archive-level value.
                            val pageCount = archive.pageCount() ?: 30

                            // Only an explicit true flag selects flexible thumbnails; false or
                            // null leaves the mode null.
                            val mode = if (java.lang.Boolean.TRUE == mainEdition.flexible) {
                                ThumbnailMode.FLEXIBLE
                            } else {
                                null
                            }

                            publicationModel = PublicationModel(
                                title,
                                publicationName,
                                type,
                                pageCount,
                                mainEdition.imageUrl,
                                mode
                            )
                            publicationModels?.add(publicationModel)
                        }

                        // Every item, including the first, becomes a child, so a group of 3 items
                        // yields one parent and 3 children.
                        if (totalSize > 1) {
                            publicationModel?.children = ArrayList()
                            for (child in editionsFromArchive) {
                                if (child != null && publicationModel != null) {
                                    val childArrayList = publicationModel.children
                                    if (childArrayList != null) {
                                        val childTitle = child.title ?: ""
                                        // For children the item type goes in the third argument
                                        // with "replica" as default, and the label, falling back
                                        // to the archive name, becomes the display name.
                                        val childPublicationName = child.type ?: "replica"

                                        val childLabel = child.label
                                        val editionItemName = when (childLabel) {
                                            null -> {
                                                archiveName ?: ""
                                            }

                                            else -> childLabel
                                        }

                                        val childPageCount = archive.pageCount() ?: 30

                                        val childMode =
                                            if (java.lang.Boolean.TRUE == child.flexible) {
                                                ThumbnailMode.FLEXIBLE
                                            } else {
                                                null
                                            }

                                        val item = PublicationModel(
                                            childTitle,
                                            editionItemName,
                                            childPublicationName,
                                            childPageCount,
                                            child.imageUrl,
                                            childMode
                                        )
                                        childArrayList.add(item)
                                    }
                                }
                            }
                        }
                    }
                }

                // Shrinks the backing array to the number of models added.
                publicationModels?.trimToSize()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Starts the config load for this fragment's app code and reports any thrown error to the
     * reader manager; the listener is only passed on, not called here.
     */
    fun loadRemoteConfig(tabTouchListener: TabTouchListener) {
        try {
            if (appCode == null || appCode!!.isEmpty()) {
                submitConfigLoad(null, tabTouchListener)
            } else {
                val sdkManager = SdkManagerInstance.instance
                val reader = sdkManager?.readerManager
                val context = reader?.applicationContext
                val configFetch = context?.getString(R.string.ps_urls_endpoint_config)

                // The endpoint string's "{{{APP_CODE}}}" placeholder is replaced with the code; if
                // the SDK, reader, context or string is missing, the URL becomes empty.
                val configUrl = configFetch?.replace("{{{APP_CODE}}}", appCode ?: "") ?: ""

                configInstance?.downloadConfig(configUrl, "", null, RemoteConfigCallback(this, tabTouchListener))
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    t
                )
            )
        }
    }

    override fun updateSelectedTabPosition() {
        super.updateSelectedTabPosition()
        try {
            // With no tab layout the position counts as 0, so the editions tab is shown; every
            // position other than 0 shows the library.
            val selectedTabPosition = tabLayout?.selectedTabPosition ?: 0
            if (selectedTabPosition == 0) {
                showEditionsFragment()
            } else {
                showLibraryFragment()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun createTabBackground(): Drawable? {
        return null
    }

    override fun applyTabTextColors() {
        val resourceManager = ReaderManagerInstance.getInstance().getStylingManager()
        if (resourceManager != null) {
            val tabTextColorSelected = resourceManager.getColor("reader_text_primary", Color.GRAY)
            val tabTextColorUnselected =
                resourceManager.getColor("reader_text_primary", Color.BLACK)
            // Colors are applied only when the unselected color is non-zero.
            if (tabTextColorUnselected != 0) {
                tabLayout?.setTabTextColors(tabTextColorSelected, tabTextColorUnselected)
            }
        }
    }

    /**
     * Reuses the library fragment already registered under its tag, or creates one, copies the
     * font and colors into it and replaces the container's content with it.
     */
    fun showLibraryFragment() {
        try {
            val fm = this.childFragmentManager
            val fragment = fm.findFragmentByTag("libraryFragment") ?: TabbedLibraryFragment()
            if (fragment is TabbedLibraryFragment) {
                val tabbedLibraryFragment = fragment
                tabbedLibraryFragment.typeface = mPrimaryFont
                tabbedLibraryFragment.textColorDark = textColorDark
                tabbedLibraryFragment.backgroundColor = backgroundColor
                tabbedLibraryFragment.indicatorColor = indicatorColor
                tabbedLibraryFragment.textColor = textColor
                val transaction: FragmentTransaction = fm.beginTransaction()
                transaction.replace(R.id.sollaRio_contentTarget, tabbedLibraryFragment, "libraryFragment")
                transaction.commit()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Same swap as the library tab, but the editions fragment also gets the callback and current
     * publication models and loads its editions before the transaction is committed.
     */
    fun showEditionsFragment() {
        try {
            val fm = this.childFragmentManager
            val fragment = fm.findFragmentByTag("editionsFragment") ?: EditionTabArchive()
            if (fragment is EditionTabArchive) {
                val editionTabArchive = fragment

                editionTabArchive.isTabMode = true
                editionTabArchive.textColorDark = this.textColorDark
                editionTabArchive.textColor = this.textColor
                editionTabArchive.backgroundColor = this.backgroundColor
                editionTabArchive.indicatorColor = indicatorColor
                editionTabArchive.editionCallback = editionCallback
                editionTabArchive.publicationModels = this.publicationModels
                editionTabArchive.loadEditions()

                val transaction: FragmentTransaction = fm.beginTransaction()
                transaction.replace(R.id.sollaRio_contentTarget, editionTabArchive, "editionsFragment")
                transaction.commit()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun getLayout(): Int {
        return R.layout.ps_fragment_editions
    }

    override fun onDestroy() {
        try {
            val removeFragment1 = this.childFragmentManager.findFragmentByTag("libraryFragment")
            if (removeFragment1 != null) {
                val transaction1: FragmentTransaction = this.childFragmentManager.beginTransaction()
                transaction1.remove(removeFragment1)
                // commitAllowingStateLoss avoids the exception a plain commit throws once state
                // has been saved, which can be the case this late in the lifecycle.
                transaction1.commitAllowingStateLoss()
            }

            val removeFragment2 = this.childFragmentManager.findFragmentByTag("editionsFragment")
            if (removeFragment2 != null) {
                val transaction1 = this.childFragmentManager.beginTransaction()
                transaction1.remove(removeFragment2)
                transaction1.commitAllowingStateLoss()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        super.onDestroy()
    }

    override fun setupComponents() {
        super.setupComponents()

        try {
            if (this.tabLayout != null && !visible) {
                this.tabLayout!!.visibility = View.GONE
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
