/*
 * Names the downloads screen's tabs from the item behind each tab. A PageCollection item gets the
 * editions title, and any other item gets the pages title.
 */
package com.sollario.psreadersdk.adapter.bookmarks;

import androidx.fragment.app.FragmentManager;

import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.adapter.PSContentAdapter;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.spreedinc.providers.talrotia.ladailynews.R;

import java.util.List;

/**
 * The tabs of the downloads screen: downloaded editions and saved pages.
 */
public class PSDownloadsAdapter extends PSContentAdapter {

    public PSDownloadsAdapter(FragmentManager fragmentManager, List items) {
        super(fragmentManager, items);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The string is read through the reader SDK's application context rather than a
        // fragment's, so the titles come from that context's resources.
        return ReaderManagerInstance.getInstance().getApplicationContext().getString(
                mItems.get(position) instanceof PageCollection ? R.string.ps_downloads_tab_editions : R.string.ps_downloads_tab_pages);
    }
}
