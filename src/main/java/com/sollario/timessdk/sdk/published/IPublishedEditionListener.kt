/*
 * Extends the util listener of the same simple name, so code that imports the util one writes this
 * one with its full package, as PublishedEditionInternalListener does.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.timessdk.data.model.PublishedEdition

/**
 * A reader screen's listener for the download of the published edition it opens: besides the
 * download steps, it gets the edition once it is downloaded, or the failed request.
 */
interface IPublishedEditionListener : com.sollario.timessdk.util.IPublishedEditionListener {
    fun deliverEdition(edition: PublishedEdition?)

    fun bundleRequestFailed(errorCode: Int, availableBalance: Int, errorMessage: String?)
}
