/*
 * Builds request URLs for a Volley-based page factory. The "app/stories" segment maps to the
 * personalized news URL, with the user's selected topic IDs as a comma-separated query. Any other
 * segment is appended to the configured section base URL. A sandbox base replaces that URL when
 * its string resource is non-empty and the user preference is on. Top sections come from the
 * sections-bar config.
 */
package com.dorbeza.content;

import util.StringUtils;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorbeza.LatApp;
import com.dorbeza.content.utils.ContentUtils;
import com.dorbeza.settings.PrefUtils;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.content.VolleyPageFactory;
import com.washingtonpost.android.volley.RequestQueue;

import java.util.List;

import rx.Observable;

/**
 * This class is responsible for fetching content.
 */
public class LatPageFactory extends VolleyPageFactory {
    /**
     * Source of the config manager, preferences and resources used for every URL.
     */
    public final LatApp app;

    public LatPageFactory(LatApp app, RequestQueue requestQueue) {
        super(requestQueue);
        this.app = app;
    }

    @Override
    public final String getPageUrl(String segment) {
        if(segment.equals("app/stories"))
        {
            List<String> topicsId = ContentUtils.Companion.getTopicIds(PrefUtils.getSelectedTopics(app), app, true);
            String yourNewsUrl = ((LatApp) app.getApplicationContext()).configManager.getAppConfig().getYourNewsURL();
            // Topics ["a","b"] give base + "?topics=a,b"; an empty topic list leaves the URL
            // ending in "?topics=".
            StringBuilder finalyourNewsUrl = new StringBuilder( StringUtils.concat(yourNewsUrl,"?topics="));
            for (int i = 0; i < topicsId.size(); i++) {
                finalyourNewsUrl.append(topicsId.get(i));
                // A comma goes between IDs only, never after the last one.
                if (i != topicsId.size() - 1) {
                    finalyourNewsUrl.append(",");
                }
            }

            return finalyourNewsUrl.toString();
        }else {
            String sectionUrl = ((LatApp) app.getApplicationContext()).configManager.getAppConfig().getSections().getSectionUrl();
            String sandboxSectionUrl = app.getString(R.string.sandbox_section);
            if (!TextUtils.isEmpty(sandboxSectionUrl)) {
                // The preference defaults to false, so the sandbox URL is used only after the user
                // turns it on.
                boolean enabled = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext())
                        .getBoolean(app.getResources().getString(R.string.pref_key_use_sandbox_content), false);
                if (enabled) {
                    sectionUrl = sandboxSectionUrl;
                }
            }
            // The segment is appended directly, with no separator added, so the base URL must end
            // in whatever joins it to the segment.
            return StringUtils.concat(sectionUrl,segment);

        }
    }

    /**
     * Emits the current top-sections list once and completes; the list is read when this method is
     * called, not when the Observable is subscribed to.
     */
    public final Observable getTopSections2() {
        List sections = ((LatApp) app.getApplicationContext()).configManager.getSectionsBarConfig().getTopSections();
        return Observable.just(sections);
    }
}
