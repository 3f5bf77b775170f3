/*
 * Navigation bar item that inflates a keyline layout and treats the whole inflated root as its
 * content.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemView
import com.spreedinc.providers.talrotia.ladailynews.R

open class PSNavigationBarKeyLineView(context: Context?, attrs: AttributeSet?) : PSNavigationBarItemView(context, attrs) {

    override fun getLayout(): Int {
        return R.layout.navigation_bar_keyline
    }

    /**
     * No inner container here; the root itself is the content view.
     */
    override fun getContentView(): View {
        return mRootView
    }

}
