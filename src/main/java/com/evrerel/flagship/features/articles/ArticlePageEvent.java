/*
 * The default methods act by checking what else the implementing screen is. An AppCompatActivity
 * gets a toolbar subtitle, an ArticlesListener gets the page reports, and any other Activity gets
 * only a window title.
 */
package com.evrerel.flagship.features.articles;

import android.app.Activity;
import android.text.format.DateUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evrerel.flagship.features.articles.models.ArticleModel;

import java.util.Date;

/** A screen that follows which article of its pager the reader is on. */
public interface ArticlePageEvent {

    /** Shows when the current article was last updated, as the toolbar's subtitle. */
    default void setHeader(String title, Date date) {
        if (this instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) this).getSupportActionBar();
            if (actionBar != null) {
                // A null date clears the subtitle; otherwise the date reads relative to now, for
                // example "5 minutes ago".
                actionBar.setSubtitle(date == null ? null : DateUtils.getRelativeTimeSpanString(date.getTime()));
            }
        }
    }

    /**
     * The reader turned to the article at position: a screen that lists articles is told it is
     * displayed, and it counts as read.
     */
    default void onPageSelected(int position, ArticleModel article, String title) {
        // A listener with a null article falls through to the title branch below, if it is also an
        // Activity.
        if (this instanceof ArticlesListener && article != null) {
            ArticlesListener listener = (ArticlesListener) this;
            // The metadata id serves as the article's URL in both reports, and displayed is
            // reported before read.
            listener.onArticleDisplayed(position, article, article.metadata.getId());
            listener.markArticleRead(article.metadata.getId(), article.date);
        } else if (this instanceof Activity && title != null) {
            ((Activity) this).setTitle(title);
        }
    }
}
