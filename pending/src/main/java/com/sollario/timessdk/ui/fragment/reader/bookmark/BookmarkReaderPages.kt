package com.sollario.timessdk.ui.fragment.reader.bookmark

import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage

/** The bookmarked page shown now (a template page), or null. */
val BookmarkReader.currentTemplatePage: TemplatePage?
    get() = currentPage
