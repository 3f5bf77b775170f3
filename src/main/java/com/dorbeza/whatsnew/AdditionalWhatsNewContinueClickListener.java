/*
 * Runs the follow-up dialog's configured button action. It pauses the helper and marks the dialog
 * shown, then reads the action from the app's what's new config. Next it either opens a URL or
 * shows a named dialog, and finally it calls show on the helper. It reaches the helper by casting
 * the fragment's callbacks to AdditionalWhatsNewCancelCallbacks, so any other callbacks type
 * throws ClassCastException.
 */
package com.dorbeza.whatsnew;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.config.AppConfig;
import com.dorbeza.LatApp;
import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.LatGalleryActivity;
import com.dorbeza.activities.MainActivity;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.articles.ArticlesActivity;
import com.selrator.config.DefaultConfigManager;
import com.selrator.notifications.AlertSettingsFragment;
import com.selrator.notifications.AlertsManager;
import com.selrator.webview.WebViewActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Continue action of the follow-up dialog; it runs only when callbacks are set.
 */
class AdditionalWhatsNewContinueClickListener implements View.OnClickListener
{
    public final AdditionalWhatsNewFragment fragment;

    public AdditionalWhatsNewContinueClickListener(AdditionalWhatsNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AdditionalWhatsNewFragment.WhatsNewDialogCallbacks whatsNewDialogCallbacks = fragment.callbacks;
        if (whatsNewDialogCallbacks != null) {
            WhatsNewHelper whatsNewHelper = ((AdditionalWhatsNewCancelCallbacks) whatsNewDialogCallbacks).helper;
            // Pausing and marking come first, so they are done before anything below can throw.
            whatsNewHelper.pause();
            WhatsNewHelper.markAdditionalShown(whatsNewHelper);

            MainActivity activity = whatsNewHelper.activity;
            // The application must implement IMainApp, and its config manager must be a
            // DefaultConfigManager holding an AppConfig; otherwise a cast throws.
            AppConfig appConfig = (AppConfig) ((DefaultConfigManager)((IMainApp)activity
                    .getApplicationContext()).getConfigManager()).getAppConfig();
            // A null action throws at the first toLowerCase below.
            String url = appConfig.getWhatsNewConfig().getButtonAction();

            // Stays false unless both URLs parse and their hosts are equal. The "url" test comes
            // before the "dialog" test, so a value containing both words is handled as a URL.
            boolean originsMatch = false;

            // The button action is "url:<address>" or "dialog:<name>", matched as a substring
            // anywhere and ignoring case. The whole value is lowercased, path and query included.
            if (url.toLowerCase().contains("url")) { // internal URL or external link
                // replace removes every "url:" in the lowercased value, not only the leading one.
                url = url.toLowerCase().replace("url:", "");
                // An invalid URL opens nothing, but the dialog is still dismissed and the calls at
                // the end still run.
                if (URLUtil.isValidUrl(url)) {
                    try {
                        // Here the article URL comes from LatApp's configManager rather than
                        // through IMainApp, so the application must also be a LatApp.
                        URL givenUrl = new URL(url.toLowerCase()),
                            ourUrl = new URL(((LatApp) activity.getApplicationContext())
                                .configManager.getAppConfig()
                                .getArticles().getArticleUrl().toLowerCase());
                        // A host equal to that of the configured article URL opens in the native
                        // article reader. A malformed URL leaves originsMatch false.
                        originsMatch = givenUrl.getHost().equals(ourUrl.getHost());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    // Play Store links go to the system handler first, even when the host matched.
                    if (url.toLowerCase().contains("play.google.com")) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                    } else if (originsMatch) {
                        // The reader gets the URL both as its start URL and as its one-item
                        // article list.
                        ArrayList<String> article_urls = new ArrayList<>(1);
                        article_urls.add(url);
                        String title = activity.getResources().getString(R.string.whats_new);
                        activity.startActivity(ArticlesActivity.Companion
                            .createIntent(activity, LatArticlesActivity.class,
                                LatGalleryActivity.class,
                                url, article_urls,
                                title, null, false));
                    } else {
                        // Any other host opens in the in-app web view.
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        // The web view reads the address from the "web_url_param" extra.
                        intent.putExtra("web_url_param", url);
                        activity.startActivity(intent);
                    }
                }
            } else if (url.toLowerCase().contains("dialog")) { // dialog to show
                // For example, "Dialog:Alerts" lowercases to "dialog:alerts" and becomes "alerts".
                url = url.toLowerCase().replace("dialog:", "");
                // Only "alerts" is handled; other names fall through with no action.
                switch (url) {
                    case "alerts":
                        // Read from the AlertsManager singleton at the time of the click.
                        boolean areNotificationsEnabled = AlertsManager.getInstance().areNotificationsEnabled();
                        // With notifications already on, the settings screen is shown in place;
                        // otherwise the alert settings dialog is added under the tag
                        // "alerts_dialog".
                        if (areNotificationsEnabled) {
                            activity.showAlertSettings(R.id.content);
                        } else {
                            AlertSettingsFragment newFragment = new AlertSettingsFragment();
                            FragmentManager fm = activity.getSupportFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();
                            // Container id 0 attaches the fragment to no view; the tag is how it
                            // can be found again.
                            transaction.add(0, newFragment, "alerts_dialog");
                            // commitAllowingStateLoss lets the commit run even after the activity
                            // has saved its state. The added fragment may then be lost if that
                            // state is restored.
                            transaction.commitAllowingStateLoss();
                        }
                        break;
                }
            }
            // Runs after every action, so the main what's new dialog may follow.
            whatsNewHelper.show();
        }
    }
}
