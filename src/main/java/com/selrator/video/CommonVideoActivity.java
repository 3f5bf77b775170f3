/*
 * Plays a video chosen by an intent mode and URL, falling back to opening the URL elsewhere when
 * in-app playback is not possible. In YouTube mode a video id is pulled from the URL and cued in a
 * YouTube player fragment. In WP mode the URL goes straight into a WpVideoFragment. In Vimeo mode
 * the extra is sent through a network request that resolves a playable URL before the same
 * fragment is shown. The progress, error and content views are toggled to show which state the
 * screen is in. openExternalUrl hands a URL to the app's URL handler and closes the activity.
 */
package com.selrator.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.MainAppController;
import com.selrator.articles.ArticlesActivity;
import com.evrerel.flagship.json.VimeoMeta;
import com.washingtonpost.android.volley.Response;
import com.washingtonpost.android.volley.VolleyError;

import java.net.URL;

public class CommonVideoActivity extends AppCompatActivity {

    /**
     * Intent extra keys. Only mode and URL are set by IntentBuilder; the others are read by WP and
     * Vimeo mode and default to null or 0 when absent.
     */
    public static final String EXTRA_MODE = "EXTRA_MODE";
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_START_POSITION = "EXTRA_START_POSITION";
    public static final String EXTRA_SUBTITLES_URL = "EXTRA_SUBTITLES_URL";

    /**
     * EXTRA_MODE defaults to 0, which matches none of these, so a non-empty URL with an unknown
     * mode leaves the layout as inflated.
     */
    private static final int MODE_YOUTUBE = 1;
    private static final int MODE_WP = 2;
    private static final int MODE_VIMEO = 3;

    public View progressView;
    public View errorView;
    public View contentView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_common);
        progressView = findViewById(R.id.progress_view);
        errorView = findViewById(R.id.error_view);
        contentView = findViewById(R.id.content);
        int mode = getIntent().getIntExtra(EXTRA_MODE, 0);
        // A null or empty URL shows only the error view, whatever the mode.
        if(TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_URL))) {
            errorView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
        } else {
            if (mode == MODE_YOUTUBE) {
                final String url = getIntent().getStringExtra(EXTRA_URL);
                String vid = null;
                try {
                    URL u = new URL(url);
                    String query = u.getQuery();
                    if (query != null) {
                        String[] args = query.split("&");
                        for (String a : args) {
                            String[] parts = a.split("=");
                            if (parts[0].equals("v")) {
                                vid = parts[1];
                            }
                        }
                    } else if (url.contains("embed")) {
                        // A URL with no query, such as ".../embed/abc", takes everything after the
                        // last slash, giving "abc".
                        vid = url.substring(url.lastIndexOf("/") + 1);
                    }
                } catch (Exception e) {
                    // A malformed URL leaves vid null, which sends the URL to openExternalUrl
                    // below.
                    Log.e("YouTubeListener", "bad url: " + url);
                }

                if(vid != null) {
                    final String id = vid;
                    YouTubePlayerFragment frag;

                    // A null bundle means first creation, so the player fragment is added. On
                    // recreation the framework fragment manager has already restored it, so it is
                    // looked up instead of adding a second one.
                    if (bundle == null) {
                        frag = new YouTubePlayerFragment();
                        getFragmentManager().beginTransaction()
                                .replace(R.id.content, frag).commit();
                    } else {
                        frag = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.content);
                    }

                    String youTubeKey = "YOUR_YOUTUBE_API_KEY";
                    frag.initialize(youTubeKey, new YouTubePlayer.OnInitializedListener() {
                        @Override
                        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean b) {
                            // The flag is true when the player was restored. Cueing only on a
                            // fresh player keeps a restored player's state; cueVideo loads the
                            // video without starting playback.
                            if (!b) {
                                player.cueVideo(id);
                            }
                        }

                        @Override
                        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                            // If the player cannot initialise, the original URL is opened
                            // externally and the activity finishes.
                            openExternalUrl(url);
                        }
                    });
                } else {
                    //YouTube Fallback...
                    openExternalUrl(url);
                }
            } else if (mode == MODE_WP) {
                // Only on first creation; after recreation the support fragment manager restores
                // the existing WpVideoFragment with its arguments.
                if (bundle == null) {
                    String videoUrl = getIntent().getStringExtra(EXTRA_URL);
                    String title = getIntent().getStringExtra(EXTRA_TITLE);
                    String subtitleUrl = getIntent().getStringExtra(EXTRA_SUBTITLES_URL);
                    int showPosition = getIntent().getIntExtra(EXTRA_START_POSITION, 0);
                    WpVideoFragment wpVideoFragment = WpVideoFragment.newInstance(showPosition, videoUrl, title, subtitleUrl);
                    FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                    trans.replace(R.id.content, wpVideoFragment, null);
                    trans.commitAllowingStateLoss();
                }
            } else if (mode == MODE_VIMEO) {
                // Checks for an existing fragment rather than the bundle, because the fragment is
                // added only after the network response. If the activity is recreated before the
                // response arrives, no fragment exists and the request is sent again.
                if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
                    progressView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                    // In this mode EXTRA_URL is a format argument for two string resources: a
                    // config URL to fetch and a page URL to open if resolving fails.
                    String url = getString(R.string.vimeo_config_url, getIntent().getStringExtra(EXTRA_URL));
                    final String fallbackUrl = getString(R.string.vimeo_video_url, getIntent().getStringExtra(EXTRA_URL));
                    Response.Listener<VimeoMeta> listener = new Response.Listener<VimeoMeta>() {
                        @Override
                        public void onResponse(VimeoMeta response) {
                            String url = null;
                            VimeoHandler vimeoHandler = new VimeoHandler();
                            try {
                                // An exception from the handler is treated the same as no playable
                                // URL.
                                url = vimeoHandler.getVideoUrl(response);
                            } catch (Throwable t) {
                                url = null;
                            }
                            if (url != null) {
                                progressView.setVisibility(View.GONE);
                                errorView.setVisibility(View.GONE);
                                contentView.setVisibility(View.VISIBLE);
                                String title = getIntent().getStringExtra(EXTRA_TITLE);
                                String subtitleUrl = getIntent().getStringExtra(EXTRA_SUBTITLES_URL);
                                int showPosition = getIntent().getIntExtra(EXTRA_START_POSITION, 0);
                                WpVideoFragment wpVideoFragment = WpVideoFragment.newInstance(showPosition, url, title, subtitleUrl);
                                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                                trans.replace(R.id.content, wpVideoFragment, null);
                                // The response can arrive after the activity has saved its state,
                                // so the commit allows state loss instead of throwing.
                                trans.commitAllowingStateLoss();
                            } else {
                                openExternalUrl(fallbackUrl);
                            }
                        }
                    };

                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any request error opens the page URL externally, which also finishes
                            // this activity.
                            openExternalUrl(fallbackUrl);
                        }
                    };

                    // The request goes on the app's shared request queue, and the listeners above
                    // decide between the in-app player and the fallback.
                    VimeoRequest request = new VimeoRequest(url, listener, errorListener);
                    ((IMainApp) getApplication()).getMainAppController().getRequestQueue().add(request);
                }
            }
        }


    }

    /**
     * Every fallback path ends here. Finishing the activity keeps the user from returning to an
     * empty player screen.
     */
    public final void openExternalUrl(String url) {
        MainAppController controller = ((IMainApp) getApplication()).getMainAppController();
        controller.getUrlHandler().openUrl(this, url);
        controller.getTracker();
        finish();
    }

    public static class IntentBuilder {

        public Intent intent;

        /**
         * Only mode and URL are set, so WP mode started from this intent gets a null title and
         * subtitles and starts at position 0.
         */
        public static Intent createIntent(ArticlesActivity ctx, int mode, String url) {
            Intent intent = new Intent(ctx, CommonVideoActivity.class);
            intent.putExtra(EXTRA_MODE, mode);
            intent.putExtra(EXTRA_URL, url);
            return intent;
        }
    }
}
