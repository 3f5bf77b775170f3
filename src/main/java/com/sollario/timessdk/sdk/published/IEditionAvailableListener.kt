/*
 * Collapses the two template-edition callbacks into the single editionAvailable.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.util.ITemplateEditionListener

/** Gets a downloaded edition once it has been read back from the device (null when it could not be). */
interface IEditionAvailableListener : ITemplateEditionListener {
    fun editionAvailable(edition: TemplateEdition?)

    override fun deliverEdition(edition: TemplateEdition?) {
        editionAvailable(edition)
    }

    override fun bundleRequestFailed(errorCode: Int, availableBalance: Int, errorMessage: String?) {
        // The error code, balance and message are dropped; the implementer sees only null.
        editionAvailable(null)
    }
}
