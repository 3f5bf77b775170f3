package com.evrerel.flagship.features.sections

import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView
import rx.functions.Action1

/** The "open in browser" link of a front that its app can't show (HTTP 415): opens the page's URL. */
class StatusLinkSpan(val fragment: SingleSectionFrontFragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        val bundleName = fragment.arguments?.getString(SingleSectionFrontFragment.BUNDLE_NAME_KEY) ?: return
        val url = fragment.pageManager?.urlFor(bundleName) ?: return
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = true
    }
}

/** Runs when a front's layout has animated in: the loading animation goes and the front counts as loaded. */
class LoadingAnimationEnd(val fragment: SingleSectionFrontFragment) : () -> Unit {
    override fun invoke() {
        fragment.hideLoadingAnimation()
        fragment.onDataLoaded()
    }
}

/** Applies the host's night mode flag to a front's layout. */
class NightModeAction(val fragment: SingleSectionFrontFragment) : Action1<Boolean> {
    override fun call(enabled: Boolean) {
        fragment.view?.findViewById<SectionLayoutView>(R.id.section_layout)?.setNightModeEnabled(enabled)
    }
}
