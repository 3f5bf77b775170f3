/*
 * Base activity for the gallery screens. onCreate inflates the shared layout and only then calls
 * the subclass's setupContent, so subclasses can place fragments into that layout's views. It also
 * supplies the services gallery code asks its host for: the image loader comes from the
 * application's main controller, and the gallery service opens links and videos in
 * WebViewActivity.
 */
package com.selrator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.photos.GalleryService;
import com.evrerel.flagship.features.photos.GalleryServiceProvider;
import com.evrerel.flagship.features.photos.VideoInfo;
import com.selrator.webview.WebViewActivity;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;
import com.washingtonpost.android.volley.toolbox.ImageLoaderProvider;

/**
 * Common parent of the gallery screens
 */
public abstract class GalleryBaseActivity extends AppCompatActivity implements GalleryServiceProvider, ImageLoaderProvider {

    @Override
    public AnimatedImageLoader getImageLoader() {
        // The cast requires the application object to implement IMainApp; any other application
        // class throws ClassCastException.
        return ((IMainApp) getApplication()).getMainAppController().getAnimatedImageLoader();
    }

    @Override
    public GalleryService getGalleryService() {
        // Each call returns a new anonymous service that keeps a reference to this activity.
        return new GalleryService() {

            @Override
            public String getDefaultGalleryUrl(Activity activity) {
                return activity.getString(R.string.ad_gallery);
            }

            @Override
            public void openUrl(String url) {
                WebViewActivity.launch(GalleryBaseActivity.this, url, false);
            }

            @Override
            public Intent getVideoActivityIntent(Context context, VideoInfo video) {
                // The video argument is ignored here; playVideo adds the URL and the titles as
                // extras afterwards.
                return new Intent(GalleryBaseActivity.this, WebViewActivity.class);
            }

            @Override
            public void playVideo(Activity activity, VideoInfo video) {
                Intent intent = getVideoActivityIntent(activity, video);
                // The null check only matters if getVideoActivityIntent is overridden to return
                // null; this version always returns an intent.
                if (intent != null) {
                    intent.putExtra("url", video.url);
                    // The window title joins the poster title and the app name, e.g. "Storm"
                    // becomes "Storm - " followed by the app name.
                    intent.putExtra("title", video.posterTitle + " - " + activity.getString(R.string.app_name));
                    intent.putExtra("videoTitle", video.posterTitle);
                    activity.startActivity(intent);
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        setupContent(savedInstanceState);
    }

    public abstract void setupContent(Bundle savedInstanceState);
}
