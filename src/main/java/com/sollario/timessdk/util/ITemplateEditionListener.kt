/*
 * Receives a template edition, possibly null, once it is ready; bundle request failures are
 * ignored unless bundleRequestFailed is overridden.
 */
package com.sollario.timessdk.util

import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition

/** Gets the template edition of a published edition once it is downloaded or read, or the failure. */
interface ITemplateEditionListener {
    fun deliverEdition(edition: TemplateEdition?)

    fun bundleRequestFailed(errorCode: Int, availableBalance: Int, errorMessage: String?) {}
}
