package com.sollario.timessdk.ui.fragment.reader.popover

import com.sollario.reader_sdk.component.`object`.content.IContent

/** An item of an article's media gallery: one of its images (TemplateImage) or videos (TemplateVideo). */
typealias MediaItem = IContent
