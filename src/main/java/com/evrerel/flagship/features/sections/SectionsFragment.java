package com.evrerel.flagship.features.sections;

import androidx.fragment.app.Fragment;

import com.selrator.mainmenu.SectionsMenuManager;
import com.selrator.mainmenu.SectionsMenuManagerProvider;

import java.util.List;

import rx.Observable;

/**
 * A fragment that shows sections as pages (top news): its host follows the section names, the
 * active section and page selections to drive its tabs, and tells it when a tab is tapped.
 */
public interface SectionsFragment {
    Observable observeActiveSection();

    Observable observePageSelections();

    Observable observeSectionNames();

    void onPageTapped(int position);

    /** The section names, for the host's tabs. */
    @SuppressWarnings("unchecked")
    default Observable<List<String>> getTabTitlesObservable() {
        return (Observable<List<String>>) observeSectionNames();
    }

    /** The name of the section shown, each time the pages are swiped to another one. */
    @SuppressWarnings("unchecked")
    default Observable<String> getArticleContentObservable() {
        return (Observable<String>) observeActiveSection();
    }

    /** Shows the section of the tab at this position. */
    default void selectSection(int position) {
        onPageTapped(position);
    }

    /** What gives the fragment's sections: the fragment itself. */
    default SectionsFragment getSectionsController() {
        return this;
    }

    /** The section names published last, then completes. */
    default Observable<List<String>> observeSections() {
        return getTabTitlesObservable().first();
    }

    /**
     * The sections menu of the host (a SectionsMenuManagerProvider). The host announces a new
     * fragment as soon as it commits it, before it is attached: then the host is the main activity
     * the fragment was given.
     */
    default SectionsMenuManager getSectionsMenuManager() {
        Object host = ((Fragment) this).getActivity() != null ? ((Fragment) this).getActivity() : ((SectionFrontsFragment) this).mainActivity;
        return ((SectionsMenuManagerProvider) host).getSectionsMenuManager();
    }
}
