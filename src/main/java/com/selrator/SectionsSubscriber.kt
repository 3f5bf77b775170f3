/*
 * Each emitted collection of titles is handed to the activity unchanged, on whichever thread emits
 * it.
 */
package com.selrator

import rx.functions.Action1

/** Shows the front's section titles as the main screen's section tabs. */
class SectionsSubscriber(private val activity: BaseMainActivity) : Action1<Collection<String>> {

    override fun call(titles: Collection<String>) {
        activity.setSectionTabs(titles)
    }
}
