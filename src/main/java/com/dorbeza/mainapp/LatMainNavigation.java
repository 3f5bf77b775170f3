/*
 * Opens app screens for the main navigation: a web view, a live blog and an article pager, each
 * started from the passed context or activity. The gallery fragment callbacks it also implements
 * all have empty bodies, so events reported through them have no effect here.
 */
package com.dorbeza.mainapp;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.LatGalleryActivity;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.MainNavigation;
import com.selrator.ReachabilityUtil;
import com.selrator.articles.ArticlesActivity;
import com.selrator.utils.Intents;
import com.selrator.webview.WebViewActivity;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.photos.GalleryBaseFragment;
import com.evrerel.plugins.CompositeActivity;

import java.util.ArrayList;

public class LatMainNavigation implements MainNavigation, GalleryBaseFragment.GalleryFragmentCallbacks
{

  /**
   * The extra keys are plain strings that the web view activity has to read under exactly the same
   * names.
   */
  public void openWebView(Context context, String title, String url, String cookie, boolean isGAme)
  {
    Intent intent = new Intent(context, WebViewActivity.class);
    intent.putExtra("title_param", title);
    intent.putExtra("web_url_param", url);
    intent.putExtra("cookie_param", cookie);
    intent.putExtra("is_game", isGAme);
    context.startActivity(intent);
  }

  public void openLiveBlog(AppCompatActivity activity, String url)
  {
    // Without a network connection the live blog is not opened, and a long toast shows a message
    // instead.
    if (ReachabilityUtil.isNetworkAvailable(activity.getApplicationContext()))
    {
      Intents.openLiveBlog(activity, url);
    }
    else
    {
      Toast.makeText(activity, activity.getString(R.string.network_is_disabled_message_live_blog),
        Toast.LENGTH_LONG).show();
    }
  }

  public void openArticles(CompositeActivity activity, String topic, ArrayList articlesUrlList, String currentLocationId)
  {
    boolean showBottomSection = true;
    Class articlesActivityClass = ArticlesActivity.articlesActivityClass;
    // Passes LatArticlesActivity and LatGalleryActivity as the activity classes and always
    // requests the bottom section; the null argument is passed through as is.
    activity.startActivity(ArticlesActivity.Companion.createIntent(activity, LatArticlesActivity.class,
      LatGalleryActivity.class, topic, articlesUrlList, currentLocationId,
      null, showBottomSection));
  }

  @Override
  public void onArticleLoaded(ArticleModel article)
  {
  }

  @Override
  public void onNightModeChanged(boolean nightModeEnabled)
  {
  }

  @Override
  public void onImageSelected(int index, ArticleModel article)
  {
  }

  @Override
  public void onClick(View v)
  {
  }
}
