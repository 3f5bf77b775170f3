package com.evrerel.flagship.features.sections

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse
import rx.Observable
import rx.functions.Func1

/** First step of a front's load: keeps the manager for pull-to-refresh and loads the front's section. */
class PageLoadFlatMap(val fragment: SingleSectionFrontFragment) : Func1<PageManager, Observable<PageBuilderAPIResponse>> {
    override fun call(manager: PageManager): Observable<PageBuilderAPIResponse> {
        fragment.pageManager = manager
        return manager.load(fragment.arguments?.getString(SingleSectionFrontFragment.BUNDLE_NAME_KEY), false)
    }
}

/** Rejects a page without regions: it has nothing to show (NullPointerException, "no content"). */
class PageLoadMap : Func1<PageBuilderAPIResponse, PageBuilderAPIResponse> {
    override fun call(page: PageBuilderAPIResponse): PageBuilderAPIResponse {
        if (page.regionsContainer == null) throw NullPointerException("page without regions")
        return page
    }
}

/** Passes pages on only while the front is attached; a detached front takes none. */
class PageLoadSwitch(val fragment: SingleSectionFrontFragment) : Func1<PageBuilderAPIResponse, Observable<PageBuilderAPIResponse>> {
    override fun call(page: PageBuilderAPIResponse): Observable<PageBuilderAPIResponse> =
        if (fragment.isAdded) Observable.just(page) else Observable.empty()
}

/** On the main thread: passes pages on only while the front has its view. */
class PageLoadFlatMapResult(val fragment: SingleSectionFrontFragment) : Func1<PageBuilderAPIResponse, Observable<PageBuilderAPIResponse>> {
    override fun call(page: PageBuilderAPIResponse): Observable<PageBuilderAPIResponse> =
        if (fragment.view != null) Observable.just(page) else Observable.empty()
}

/** Names an unnamed page after the front's title (the page name gives its file name and tracking). */
class PageLoadMapResult(val fragment: SingleSectionFrontFragment) : Func1<PageBuilderAPIResponse, PageBuilderAPIResponse> {
    override fun call(page: PageBuilderAPIResponse): PageBuilderAPIResponse {
        if (page.name == null) {
            page.name = fragment.arguments?.getString(SingleSectionFrontFragment.TITLE_KEY)
        }
        return page
    }
}
