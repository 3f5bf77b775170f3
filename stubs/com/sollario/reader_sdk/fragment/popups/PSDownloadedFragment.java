// Stand-in for com.sollario.reader_sdk.fragment.popups.PSDownloadedFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.popups;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.adapter.PSContentAdapter;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.fragment.BaseFragment;

import java.util.List;

/** The list of downloaded editions; tapping one opens it. */
public class PSDownloadedFragment extends BaseFragment {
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
        ReaderManagerInstance.getInstance().getContentManager().getEditionListFromDb(true, new IContentManager.IContentListener<List<PageCollection>>() {
            @Override
            public void deliverContent(List<PageCollection> editions) {
                if (mAdapter != null) mAdapter.setItems(new java.util.ArrayList<Object>(editions));
            }

            @Override
            public void failed(ContentException exception) {}
        });
    }

    /** A tapped edition opens. */
    public static void onSelectTopic(PSDownloadedFragment fragment, View view) {
        Object item = view.getTag(R.id.tag_metaItem);
        if (item instanceof ReaderEdition) {
            ReaderManagerInstance.getInstance().loadReader(fragment.requireContext(), (ReaderEdition) item, new ContentOptions(), null);
        }
    }
}
