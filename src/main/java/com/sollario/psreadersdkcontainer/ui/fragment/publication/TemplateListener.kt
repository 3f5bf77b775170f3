/*
 * Declares the callback that hands back generated page HTML; both the page and the HTML may be
 * null.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage

/** Gets the HTML a template page's articles were filled into, ready to show. */
interface TemplateListener {
    fun templateGenerated(page: TemplatePage?, html: String?)
}
