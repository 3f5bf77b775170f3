package com.sollario.timessdk.ui.fragment.reader.content

import java.util.WeakHashMap

private val lookupListeners = WeakHashMap<TemplateWebViewFragment, IFragmentLookupListener>()

/** Finds the fragments of the pages this template web view links to (set by its page fragment). */
var TemplateWebViewFragment.lookupListener: IFragmentLookupListener?
    get() = lookupListeners[this]
    set(value) {
        if (value != null) lookupListeners[this] = value else lookupListeners.remove(this)
    }
