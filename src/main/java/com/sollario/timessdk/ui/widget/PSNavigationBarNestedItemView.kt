/*
 * Navigation bar item whose layout has an inner container. init finds that container after the
 * parent's init has inflated the root, and getContentView returns it, falling back to the root
 * view when the container is missing.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemView
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.spreedinc.providers.talrotia.ladailynews.R

open class PSNavigationBarNestedItemView(context: Context?, attrs: AttributeSet?) : PSNavigationBarItemView(context, attrs) {
    var mChildContainer: ViewGroup? = null

    override fun init(context: Context?) {
        super.init(context)
        try {
            // If the ID is absent or the lookup throws, mChildContainer stays null and the root is
            // used as content.
            mChildContainer = mRootView?.findViewById(R.id.container)
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, throwable))
        }
    }

    override fun getLayout(): Int {
        return R.layout.navigation_bar_nested
    }

    override fun getContentView(): View {
        // A layout with R.id.container yields that group; otherwise the root view is returned.
        return mChildContainer ?: mRootView
    }
}
