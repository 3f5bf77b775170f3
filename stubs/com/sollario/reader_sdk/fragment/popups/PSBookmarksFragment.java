// Stand-in for com.sollario.reader_sdk.fragment.popups.PSBookmarksFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.popups;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.adapter.PSContentAdapter;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.fragment.BaseFragment;

import java.util.List;

/** The list of bookmarked pages; tapping one opens its edition at that page. */
public class PSBookmarksFragment extends BaseFragment {
    public PSContentAdapter.Rows mAdapter;

    @Override
    public int getLayout() {
        return R.layout.ps_content_list;
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);
        RecyclerView list = rootView.findViewById(R.id.ps_content_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        mAdapter = new PSContentAdapter.Rows(null, v -> onSelectTopic(this, v));
        list.setAdapter(mAdapter);
        ReaderManagerInstance.getInstance().getBookmarkManager().getAllBookmarks(new IContentManager.IContentListener<List<BaseReaderPage>>() {
            @Override
            public void deliverContent(List<BaseReaderPage> pages) {
                if (mAdapter != null) mAdapter.setItems(new java.util.ArrayList<Object>(pages));
            }

            @Override
            public void failed(ContentException exception) {}
        });
    }

    /** A tapped bookmark: its edition opens at its page. */
    public static void onSelectTopic(PSBookmarksFragment fragment, View view) {
        Object item = view.getTag(R.id.tag_metaItem);
        if (!(item instanceof BaseReaderPage)) return;
        BaseReaderPage page = (BaseReaderPage) item;
        ContentOptions options = new ContentOptions();
        options.pageNum = page.getPageNum();
        options.pageId = page.getId();
        ReaderManagerInstance.getInstance().loadReader(fragment.requireContext(), page.getEditionGuid(), options, null);
    }
}
