package com.evrerel.flagship.features.sections;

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
}
