package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.util.ITemplateEditionListener

/** Passes the result of reading a downloaded edition to the listener: the template edition, or the failure. */
class DownloadedEditionLoadCallback(
    val edition: PublishedEdition,
    val manager: PublishedEditionsManager,
    val listener: ITemplateEditionListener?
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        if (result is TemplateEdition) {
            listener?.deliverEdition(result)
        } else {
            listener?.bundleRequestFailed(-1, 0, (result as? Throwable)?.message)
        }
    }
}
