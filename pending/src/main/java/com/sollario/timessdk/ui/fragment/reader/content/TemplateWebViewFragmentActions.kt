package com.sollario.timessdk.ui.fragment.reader.content

import kotlin.jvm.internal.Ref

/**
 * Runs a load a template web view posted for later (see loadUrl): the page's HTML, held in the
 * posted reference, goes into the fragment's web view.
 */
fun TemplateWebViewFragment.Companion.runPostedAction(fragment: TemplateWebViewFragment, target: Ref.ObjectRef<*>) {
    fragment.loadContent(fragment, target.element as? String)
}
