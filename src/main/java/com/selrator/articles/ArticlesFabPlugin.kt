/*
 * Shows and hides an article screen's floating button container from plugin callbacks.
 * onViewsCreated must run first: it finds the container, hides it and wires the font button, and
 * the other callbacks dereference the container with !!.
 */
package com.selrator.articles

import android.view.View

import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.plugins.ArticlesActivityPlugin

open class ArticlesFabPlugin(val activity: ArticlesActivity) : ArticlesActivityPlugin() {
    var fabContainer: View? = null

    final override fun onViewsCreated() {
        fabContainer = activity.findViewById(R.id.fab_container)
        fabContainer!!.visibility = View.GONE
        activity.findViewById<View>(R.id.fab_font).setOnClickListener(FabFontClickListener(this))
    }

    final override fun onVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            fabContainer!!.visibility = View.VISIBLE
        } else {
            fabContainer!!.visibility = View.GONE
        }
    }

    /**
     * A null model hides the container through ArticleUtils, and a loaded article shows it.
     */
    final override fun onArticleLoaded(articleModel: ArticleModel?) {
        if (articleModel != null) {
            ArticleUtils.showView(fabContainer, null)
        } else {
            ArticleUtils.hideView(fabContainer, null)
        }
    }
}
