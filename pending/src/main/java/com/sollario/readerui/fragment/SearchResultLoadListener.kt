package com.sollario.readerui.fragment

import android.content.Intent
import android.widget.Toast
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.NewsstandManager
import com.spreedinc.providers.talrotia.ladailynews.R

/** Follows the opening of a search result: the search screen closes, or the user is told it failed. */
class SearchResultLoadListener(private val fragment: SearchFragment) : ReaderLoadListener {
    override fun onLoaded(data: Intent?) {
        fragment.activity?.finish()
    }

    override fun onFailed(exception: ContentException?) {
        NewsstandManager.reportException(exception)
        fragment.context?.let { Toast.makeText(it, R.string.error_load_reader, Toast.LENGTH_SHORT).show() }
    }
}
