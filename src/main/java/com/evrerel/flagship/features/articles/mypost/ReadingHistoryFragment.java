/*
 * Supplies the reading-history screen to the shared status list fragment: its title, empty-state
 * title and hint strings, and READING_HISTORY as the status type the base fragment loads and
 * shows.
 */
package com.evrerel.flagship.features.articles.mypost;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;

public class ReadingHistoryFragment extends UserArticleStatusRecyclerFragment {

    @Override
    public final String getTitleText() {
        return getString(R.string.title_history);
    }

    @Override
    public final UserArticleStatus.Type getStatusType() {
        return UserArticleStatus.Type.READING_HISTORY;
    }

    @Override
    public final String getHowToAddText() {
        return getString(R.string.how_add_history);
    }

    @Override
    public final String getEmptyMessage() {
        return getString(R.string.no_reading_history);
    }
}
