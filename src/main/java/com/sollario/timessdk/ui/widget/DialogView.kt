package com.sollario.timessdk.ui.widget

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Built with a null context, so it is unusable as a view until a subclass or inflation supplies a
 * real one.
 */
open class DialogView protected constructor() : LinearLayoutCompat(java.util.Optional.empty<Context>().orElse(null), null) {
    var mContainer: View? = null
    var mTitleTV: TextView? = null
    var mTextTV: TextView? = null
    var mPositiveTV: TextView? = null
    var mNegativeTV: TextView? = null

    open val layout: Int
        get() = R.layout.view_dialog

    /**
     * The child views only exist after inflation, so they are looked up here and stay null until
     * then.
     */
    public override fun onFinishInflate() {
        super.onFinishInflate()

        mTitleTV = findViewById(R.id.dialog_title)
        mTextTV = findViewById(R.id.dialog_text)
        mPositiveTV = findViewById(R.id.dialog_positive)
        mNegativeTV = findViewById(R.id.dialog_negative)
    }


}
