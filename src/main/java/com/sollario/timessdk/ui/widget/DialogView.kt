/*
 * Linear layout for a dialog that holds its title, body text and positive/negative button views,
 * looked up by ID once inflation finishes; subclasses may override layout.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Made by a subclass or by inflation, with its context and attributes.
 */
open class DialogView(context: Context, attrs: AttributeSet?) : LinearLayoutCompat(context, attrs) {
    var mContainer: View? = null
    var mTitleTV: TextView? = null
    var mTextTV: TextView? = null
    var mPositiveTV: TextView? = null
    var mNegativeTV: TextView? = null

    open val layout: Int
        get() = R.layout.view_dialog

    public override fun onFinishInflate() {
        super.onFinishInflate()

        // Until inflation finishes these fields are null, and they stay null for any ID the
        // inflated children lack.
        mTitleTV = findViewById(R.id.dialog_title)
        mTextTV = findViewById(R.id.dialog_text)
        mPositiveTV = findViewById(R.id.dialog_positive)
        mNegativeTV = findViewById(R.id.dialog_negative)
    }


}
