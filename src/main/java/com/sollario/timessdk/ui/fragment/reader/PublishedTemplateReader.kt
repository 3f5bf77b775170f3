/*
 * Differs from the template reader only in how it gets its content delegate when attached.
 */
package com.sollario.timessdk.ui.fragment.reader

import android.content.Context
import com.sollario.timessdk.ui.activity.TemplateReaderActivity

/**
 * The template reader of a published edition, opened in a reader activity: when its opener set
 * no content delegate, the activity's delegate tells it the edition, section and published
 * edition in view.
 */
open class PublishedTemplateReader : TemplateReader() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A delegate set before attaching is kept; when the host is not a TemplateReaderActivity,
        // the delegate stays null.
        if (contentDelegate == null) contentDelegate = (context as? TemplateReaderActivity)?.delegate
    }
}
