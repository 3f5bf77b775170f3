package com.evrerel.flagship.features.sections

import com.evrerel.flagship.features.sections.model.Section
import rx.Observable

/** Host that hands out the page manager of its fronts and the sections shown as pages. */
interface PageManagerProvider {
    fun pageManagerObservable(): Observable<PageManager>

    /** The sections shown as swipeable pages (top news), each time they change. */
    fun observePages(): Observable<Array<Section>>
}
