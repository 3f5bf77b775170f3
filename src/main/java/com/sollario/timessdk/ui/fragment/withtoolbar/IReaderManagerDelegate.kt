/*
 * A two-way link between the reader and its host: the reader asks for the current page and page
 * collection, and reports page changes, a downloaded config, text errors and content exceptions.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection

/** Hears the reader's state (current page, config, failures) and tells where the reader is. */
interface IReaderManagerDelegate {
    fun getCurrentPage(): BaseReaderPage?

    fun getPageCollection(): PageCollection?

    fun onCurrentPageUpdated(a_page: BaseReaderPage?)

    fun onConfigDownloaded()

    fun onError(a_error: String?)

    fun onContentException(a_exception: ContentException?)
}
