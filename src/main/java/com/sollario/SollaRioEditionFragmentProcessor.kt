/*
 * Builds ContentOptions for a "template" page keyed by the edition's guid and hands them to the
 * reader engine. The options name PublishedEditionReaderActivity as the activity,
 * LivePublishedTemplateReader as the fragment and reader_fragment_target as the layout id.
 */
package com.sollario

import android.content.Context
import com.sollario.psreadersdkcontainer.ui.fragment.LivePublishedTemplateReader
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.ui.activity.PublishedEditionReaderActivity
import com.spreedinc.providers.talrotia.ladailynews.R

/** Opens an edition the e-newspaper tab hands on in the published-edition reader. */
class SollaRioEditionFragmentProcessor {

    fun open(context: Context, edition: PublishedEdition, listener: ReaderLoadListener?) {
        val options = ContentOptions()
        options.pageType = "template"
        options.uniqueId = edition.editionGuid
        options.layoutId = R.id.reader_fragment_target
        options.activityClass = PublishedEditionReaderActivity::class.java
        options.fragmentClass = LivePublishedTemplateReader::class.java
        // With no engine instance, the safe call skips loading, and the listener is never called.
        ReaderManagerInstance.getInstance()?.loadReader(context, edition.editionGuid, options, listener)
    }
}
