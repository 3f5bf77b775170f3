/*
 * Supplies the saved-articles screen to the shared status list fragment: its title, empty-state
 * title and hint strings, and FAVORITE as the status type whose entries the base fragment loads
 * and shows.
 */
package com.evrerel.flagship.features.articles.mypost;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;

public class SavedArticlesFragment extends UserArticleStatusRecyclerFragment {
    @Override
    public final String getTitleText() {
        return getString(R.string.title_saved);
    }

    @Override
    public final UserArticleStatus.Type getStatusType() {
        return UserArticleStatus.Type.FAVORITE;
    }

    @Override
    public final String getHowToAddText() {
        return getString(R.string.how_to_add_saved);
    }

    @Override
    public final String getEmptyMessage() {
        return getString(R.string.no_saved_articles_message);
    }
}
