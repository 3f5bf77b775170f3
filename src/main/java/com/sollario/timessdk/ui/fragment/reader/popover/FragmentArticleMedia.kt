/*
 * Shows the media of a single article as a full-screen gallery. setupArguments stores the page id,
 * loadContent asks the content manager to read that article's template from the database through
 * an ArticlesListener, and showArticles takes the first loaded item, builds an
 * ArticleMediaGalleryAdapter from its media and posts the pager setup. Styling forces a black
 * background with white progress dots and close button. Closing sends a CLOSE_VIEW action and
 * destroying the view sends BLOCK_READER_TOUCH_DIALOG with flag false, both tagged "MEDIA_VIEW".
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticle
import com.sollario.reader_sdk.fragment.page.edition.pdf.PageTask
import com.sollario.timessdk.ui.adapter.gallery.ArticleMediaGalleryAdapter
import com.sollario.timessdk.ui.fragment.reader.StandaloneContentFragment
import com.spreedinc.providers.talrotia.ladailynews.R

open class FragmentArticleMedia : StandaloneContentFragment() {

    /**
     * Id of the article whose media is shown; read from "currentpageid" and cleared in
     * onDestroyView.
     */
    var currentPageId: String? = null

    final override fun getLayout() : Int {
        return R.layout.fragment_reader_article_media
    }

    final override fun setupArguments(arguments: Bundle?) {
        super.setupArguments(arguments)
        try {
            currentPageId = arguments?.getString("currentpageid")
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    final override fun applyStyling() {
        try {
            if (mRootView != null) {
                // Black background with white controls so the media stands out regardless of the
                // reader theme.
                mRootView?.setBackgroundColor(Color.BLACK)
            }
            if (progressBar != null) {
                if (progressBar != null) {
                    progressBar?.setDotHighlightColour(Color.WHITE)
                }
            }
            if (closeButton != null) {
                ReaderManagerInstance.getInstance().stylingManager.setViewTint(closeButton, Color.WHITE)
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    final override fun notifyCloseView() {
        try {
            val action = Action(
                Action.ActionName.CLOSE_VIEW,
                "MEDIA_VIEW"
            )
            val actionManager = ReaderManagerInstance.getInstance().actionManager
            // Tells the action manager this media view is closing; the "MEDIA_VIEW" source matches
            // the action sent on destroy.
            actionManager.notify(action)
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    final override fun loadContent() {
        try {
            // With no id nothing is requested, so showArticles is not reached from here and the
            // gallery stays empty.
            if (currentPageId != null && !TextUtils.isEmpty(currentPageId)) {
                val articles = ArrayList<String>()
                articles.add(currentPageId!!)
                articles.trimToSize()
                val contentOptions = ContentOptions()
                // The request is a one-element list, so the loaded list is expected to hold at
                // most this article.
                ReaderManagerInstance.getInstance().contentManager.getTemplateArticlesFromDb(articles, contentOptions, ArticlesListener(this))
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    fun showArticles(items: MutableList<IContent>?) {
        try
        {
            // A null list makes items!! throw, an empty list makes get(0) throw and a non-article
            // item fails the cast; all three end in the catch below and are reported.
            val article = items!!.get(0) as TemplateArticle?
            if (article != null)
            {
                val mediaItems = ArrayList<MediaItem>()
                mediaItems.addAll(article.media)
                mediaItems.trimToSize()
                // An article with no media skips the adapter and only refreshes the progress bar.
                if (mediaItems.size > 0)
                {
                    // The adapter carries the article's editionGuid so its pages can refer to the
                    // owning edition.
                    pagerAdapter = ArticleMediaGalleryAdapter(childFragmentManager, mediaItems, 1)
                    pagerAdapter?.editionGuid = article.editionGuid
                    // Posting defers the pager task to the view's message queue, so it runs after
                    // this method returns and the adapter is assigned.
                    viewPager?.post(PageTask(this, 21))

                    // The count and position are only shown for two or more items; for example 3
                    // items with a null currentPageIndex posts progress (3, 0), while a single
                    // item just refreshes the bar.
                    if (mediaItems.size > 1)
                    {
                        postProgress(mediaItems.size, currentPageIndex?:0)
                    }
                    else
                    {
                        postProgressBarUpdate()
                    }
                }
                else {
                    postProgressBarUpdate()
                }
            }
        }
        catch (t:Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    final override fun onDestroyView() {
        try {
            // Sent before the base teardown so reader touch handling is released with FLAG false
            // when the gallery goes away.
            val action = Action(Action.ActionName.BLOCK_READER_TOUCH_DIALOG, "MEDIA_VIEW")
            action.addParam(Action.ActionParam.FLAG, false)
            ReaderManagerInstance.getInstance().actionManager.notify(action)
        } catch (ex: java.lang.Exception) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, ex))
        }
        super.onDestroyView()
        // Cleared after super.onDestroyView so a recreated view must receive the id again through
        // its arguments.
        currentPageId = null
    }

}
