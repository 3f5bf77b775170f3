/*
 * Hosts two child screens, a newsstand (a NewsstandFragment built as the content fragment) and a
 * library, that take turns in one container. A radio group switches between them. lastSelectedTag
 * records which one was last put in the container. It is saved and restored across recreation, and
 * onPublicationsLoaded uses it to decide what to show. restoringSelection stops the newsstand
 * radio callback from committing once after a restore. setupContent either reuses a library
 * fragment the child fragment manager already holds or creates a new one. Each step catches any
 * Throwable and reports it as a ContentException.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.widget.PSCustomRadioGroup
import com.spreedinc.providers.talrotia.ladailynews.R

internal open class TodaysPaperFragment : BasePaperFragment() {

    private var settingsButton : View? = null
    private var radioGroup: PSCustomRadioGroup? = null
    private var libraryFragment: LibraryFragment? = null
    /**
     * Holds "NewsstandFragmentTag", "LibraryFragmentTag" or null. It is set just before each
     * commit, so it names the last requested screen even if that commit then fails.
     */
    private var lastSelectedTag: String? = null
    /**
     * Becomes true only when saved state exists. It is cleared the first time the newsstand radio
     * callback fires.
     */
    private var restoringSelection = false

    override val completionCallback: (() -> Unit)?
        get() {
            return null
        }

    override val layout: Int
        get() {
            return R.layout.ps_fragment_todayspaper
        }
    override fun createContentFragment(): UIBaseFragment<*, *> {
        return NewsstandFragment()
    }

    /**
     * Returns null for every instance, unlike SinglePublicationFragment, which returns its
     * publication's GUID.
     */
    override fun getPublicationGuid(): String? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // These values are read before super.onCreate, so they are already in place for
            // anything the base onCreate starts.
            if(savedInstanceState != null){
                lastSelectedTag =  savedInstanceState.getString("lastSelectedTag")
                restoringSelection = true
            }
        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "TodaysPaperFragment")
            exception.setInternalException(e)
            NewsstandManager.reportException(exception)
        }

        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written even when null. A null value restores as null, and that selects the newsstand
        // later.
        outState.putString("lastSelectedTag",lastSelectedTag)
        super.onSaveInstanceState(outState)
    }

    /**
     * Does nothing if the layout has no radio container. The listener gets the checked button's
     * id, and any id other than the two handled below is ignored.
     */
    fun setupRadioButtons(rootView: View?) {
        try {
            val radioContainer = rootView?.findViewById<RelativeLayout>(R.id.ps_todaysPaper_radioGroupContainer)
            if (radioContainer != null) {
                radioGroup = radioContainer.findViewById(R.id.ps_todaysPaper_radioGroup)
                radioGroup?.shouldBoldCheckedItem = true
                radioGroup?.changeListener = {
                    try {
                        when (it) {
                            R.id.ps_todaysPaper_radioGroup_newsstand -> {
                                // Example: after recreation, the first newsstand callback is
                                // skipped and the flag is cleared. A later tap on newsstand then
                                // calls showNewsstand normally.
                                if(!restoringSelection) {
                                    showNewsstand()
                                }
                                restoringSelection = false
                            }
                            // The library branch always switches and leaves restoringSelection
                            // unchanged.
                            R.id.ps_todaysPaper_radioGroup_library -> {
                                showLibrary()
                            }
                        }
                    } catch (e: Throwable) {
                        val exception = ContentException(ContentException.Reason.EXCEPTION, "TodaysPaperFragment")
                        exception.setInternalException(e)
                        NewsstandManager.reportException(exception)
                    }
                }
            }
        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "TodaysPaperFragment")
            exception.setInternalException(e)
            NewsstandManager.reportException(exception)
        }
    }

    /**
     * Does not call super. A null tag or the newsstand tag shows the newsstand, and any other
     * value shows the library.
     */
    override fun onPublicationsLoaded(publicationGroup: PublicationGroup?, editionCounts: HashMap<Long, Int>?) {
        try {
            if(lastSelectedTag == null || lastSelectedTag == "NewsstandFragmentTag") {
                showNewsstand()
            } else {
                showLibrary()
            }

            // Edition counts go to the library fragment whichever screen is shown. They are
            // dropped if setupContent has not created one.
            libraryFragment?.updateEditionCounts(editionCounts)
        } catch (e : Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, "TodaysPaperFragment")
            exception.setInternalException(e)
            NewsstandManager.reportException(exception)
        }
    }

    /**
     * A no-op when libraryFragment is null. Inside with, `this` is the library fragment, so the
     * host's members are reached through this@TodaysPaperFragment.
     */
    fun showLibrary(){
        try {
            if (libraryFragment != null) {
                try {
                    with(libraryFragment!!) {
                        // Gives the library the host's manager before the commit, the same way
                        // showNewsstand prepares its fragment.
                        this.manager = this@TodaysPaperFragment.manager
                        this@TodaysPaperFragment.lastSelectedTag = "LibraryFragmentTag"
                        val fm = this@TodaysPaperFragment.childFragmentManager
                        val ft = fm.beginTransaction()
                        // Uses the same container as the newsstand, so replace swaps out whichever
                        // screen is currently showing.
                        ft.replace(R.id.ps_todaysPaper_fragmentTarget, this, "LibraryFragmentTag")
                        // The callback runs only after this transaction has been committed.
                        ft.runOnCommit(TodaysPaperCallback(this@TodaysPaperFragment, 0))
                        ft.commit()
                    }
                } catch (e : Throwable){
                    val exception = ContentException(ContentException.Reason.EXCEPTION, "TodaysPaperFragment")
                    exception.setInternalException(e)
                    NewsstandManager.reportException(exception)
                }
            }
        } catch (e : Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, "TodaysPaperFragment")
            exception.setInternalException(e)
            NewsstandManager.reportException(exception)
        }
    }

    /**
     * Like showLibrary this stores lastSelectedTag before the commit, so a later recreation
     * restores the newsstand.
     */
    fun showNewsstand(){
        try {
            val fragment = contentFragment
            if (fragment != null) {
                try {
                    fragment.manager = manager
                    lastSelectedTag = "NewsstandFragmentTag"
                    val fm = childFragmentManager
                    val ft = fm.beginTransaction()
                    ft.replace(R.id.ps_todaysPaper_fragmentTarget, fragment, "NewsstandFragmentTag")
                    ft.runOnCommit(TodaysPaperCallback(this@TodaysPaperFragment, 1))
                    ft.commit()
                } catch (e : Throwable){
                    val exception = ContentException(ContentException.Reason.EXCEPTION, "TodaysPaperFragment")
                    exception.setInternalException(e)
                    NewsstandManager.reportException(exception)
                }
            }
        } catch (e : Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, "TodaysPaperFragment")
            exception.setInternalException(e)
            NewsstandManager.reportException(exception)
        }
    }

    /**
     * Runs the base setup first, then wires the radio buttons. The settings button work is posted,
     * so it runs later on the UI thread rather than during setup.
     */
    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        try {
            setupRadioButtons(rootView)

            try {
                // If the layout has no settings button, the safe call skips the post.
                settingsButton = rootView?.findViewById(R.id.ps_todaysPaper_settingsButton)
                settingsButton?.post(TodaysPaperCallback(this, 2))

            } catch (e : Throwable){
                val exception = ContentException(ContentException.Reason.EXCEPTION, "TodaysPaperFragment")
                exception.setInternalException(e)
                NewsstandManager.reportException(exception)
            }
        } catch (e : Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, "TodaysPaperFragment")
            exception.setInternalException(e)
            NewsstandManager.reportException(exception)
        }
    }

    /**
     * After recreation the child fragment manager may already hold a restored library under its
     * tag. Reusing it avoids adding a second instance. A fresh LibraryFragment is created only
     * when none is found.
     */
    override fun setupContent() {
        super.setupContent()
        try {
            var libraryFragment : LibraryFragment? = null
            try {
                // The as? cast yields null when the tag holds some other fragment type, and that
                // case falls through to creating a new one.
                libraryFragment = childFragmentManager.findFragmentByTag("LibraryFragmentTag") as? LibraryFragment
            } catch (e : Throwable){
                val exception = ContentException(ContentException.Reason.EXCEPTION, "TodaysPaperFragment")
                exception.setInternalException(e)
                NewsstandManager.reportException(exception)
            }
            if (libraryFragment == null) {
                libraryFragment = LibraryFragment()
            }
            // The local variable shadows the field. Only this line publishes the result to the
            // field that showLibrary and onPublicationsLoaded read.
            this.libraryFragment = libraryFragment
        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "TodaysPaperFragment")
            exception.setInternalException(e)
            NewsstandManager.reportException(exception)
        }
    }

    companion object
}
