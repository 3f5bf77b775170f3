/*
 * On continue, writes the three seen markers, opens the configured what's new URL in the article
 * reader and pauses the helper. It runs only when the fragment has callbacks. It reaches the
 * helper by casting those callbacks to WhatsNewCancelCallbacks, so any other type throws
 * ClassCastException. The preferences are the helper's context field, and the activity is its
 * activity field.
 */
package com.dorbeza.whatsnew;

import android.content.SharedPreferences;
import android.view.View;

import com.config.AppConfig;
import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.LatGalleryActivity;
import com.dorbeza.activities.MainActivity;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.articles.ArticlesActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * Continue action: records the dialog as seen, then opens the configured what's new URL in the
 * article reader.
 */
class WhatsNewContinueClickListener implements View.OnClickListener
{
    public final WhatsNewFragment fragment;

    public WhatsNewContinueClickListener(WhatsNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WhatsNewFragment.WhatsNewDialogCallbacks whatsNewDialogCallbacks = fragment.callbacks;
        if (whatsNewDialogCallbacks != null) {
            WhatsNewCancelCallbacks helperCallbacks = (WhatsNewCancelCallbacks) whatsNewDialogCallbacks;
            WhatsNewHelper x = helperCallbacks.helper;
            SharedPreferences sharedPreferences = x.context;
            // Writes the same three keys as WhatsNewCancelCallbacks.onCancel, so continuing and
            // cancelling suppress the dialog the same way. For example, version 3 gives the key
            // "key_whats_new_shown_version3".
            sharedPreferences.edit().putBoolean("key_whats_new_shown", true).apply();
            // The version key goes through a separate editor and is applied on its own, like the
            // other two.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            MainActivity mainActivity = x.activity;
            editor.putBoolean("key_whats_new_shown_version" + mainActivity.getResources().getInteger(R.integer.whats_new_version), true).apply();
            sharedPreferences.edit().putLong("key_whats_new_shown_date", new Date().getTime()).apply();

            ArrayList<String> articles = new ArrayList<>(1);
            // The what's new URL is read twice, once for the one-item list and once for the start
            // URL. The reader starts at its only article when both reads agree. The application
            // must implement IMainApp with an AppConfig, or the casts throw.
            AppConfig config = (AppConfig) ((IMainApp)mainActivity.getApplicationContext())
                    .getConfigManager().getAppConfig();
            articles.add(config.getWhatsNewUrl());
            String articleUrl = ((AppConfig) ((IMainApp)mainActivity.getApplicationContext())
                    .getConfigManager().getAppConfig()).getWhatsNewUrl();
            String title = mainActivity.getResources().getString(R.string.whats_new);
            // The title comes from the whats_new string, as on the follow-up dialog's article
            // path.
            mainActivity.startActivity(ArticlesActivity.Companion
                .createIntent(mainActivity, LatArticlesActivity.class,
                    LatGalleryActivity.class, articleUrl, articles,
                    title, null, false));

            // Dismissed only after the article activity has been started.
            x.pause();
        }
    }
}
