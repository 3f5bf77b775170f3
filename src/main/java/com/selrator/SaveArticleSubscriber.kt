/*
 * Handles the result of saving or unsaving one article: on success it updates the activity's
 * topicIds with articleId and shows a snackbar; on error it shows a toast, refreshes the section
 * fronts and logs.
 */
package com.selrator

import android.util.Log
import android.widget.Toast
import com.brivolix.utils.SharedUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.flagship.features.sections.SingleSectionFrontFragment
import rx.Subscriber

class SaveArticleSubscriber(
    private val activity: BaseMainActivity,
    private val remove: Boolean,
    private val articleId: String
) : Subscriber<ArticleModel>() {

    /**
     * Nothing happens on completion; all the work is in onNext and onError.
     */
    override fun onCompleted() {
    }

    override fun onError(e: Throwable?) {
        Toast.makeText(activity, R.string.save_error, Toast.LENGTH_SHORT).show()
        BaseMainActivity.refreshSectionFronts(activity)
        Log.e(activity.logTag, "saveArticleException", e)
    }

    override fun onNext(articleModel: ArticleModel) {
        // remove picks the direction, and only saving refreshes the commercial nodes of a single
        // section front and opens the article.
        if (remove) {
            activity.topicIds = activity.topicIds.orEmpty() - articleId
            SharedUtils.showSnackbar(R.string.removed_from_saved, activity.contentView!!)
        } else {
            activity.topicIds = activity.topicIds.orEmpty() + articleId
            SharedUtils.showSnackbar(R.string.added_to_saved, activity.contentView!!)
            when (activity.currentFragment) {
                is SingleSectionFrontFragment -> {
                    (activity.currentFragment as SingleSectionFrontFragment).getCommercialNodeForList()
                }
            }
            activity.showArticle(articleModel)
        }
    }
}
