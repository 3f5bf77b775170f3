/*
 * Image navigation bar item that differs from its parent only in using the logo layout.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet

import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemImageView
import com.spreedinc.providers.talrotia.ladailynews.R

open class PSNavigationBarLogoView(context: Context?, attrs: AttributeSet?) : PSNavigationBarItemImageView(context, attrs) {

    override fun getLayout(): Int {
        return R.layout.navigation_bar_logo
    }
}
