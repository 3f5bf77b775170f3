// Stand-in for com.sollario.reader_sdk.adapter.reader.PagesAdapter of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.adapter.reader;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.fragment.ActionContentFragment;
import com.sollario.reader_sdk.fragment.page.PageFragment;
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfPageFragment;

/** Gives the reader's pager one page fragment per page group, and keeps the ones that exist. */
public class PagesAdapter extends FragmentStatePagerAdapter {
    public PageGroups mPageGroups = new PageGroups();
    public String mEditionGuid;
    private final SparseArray<Fragment> existing = new SparseArray<>();

    public PagesAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setPageGroups(PageGroups groups, String editionGuid) {
        mPageGroups = groups != null ? groups : new PageGroups();
        mEditionGuid = editionGuid;
        notifyDataSetChanged();
    }

    public PageGroups getPageGroups() { return mPageGroups; }

    @Override
    public int getCount() {
        return mPageGroups.size();
    }

    /** The page fragment for a group: a plain page fragment unless a subclass says otherwise. */
    public PageFragment createPageFragment(PageGroup group, int position) {
        return new PSPdfPageFragment();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        PageGroup group = mPageGroups.get(position);
        PageFragment fragment = createPageFragment(group, position);
        Bundle args = new Bundle();
        args.putString(ContentOptions.ARG_EDITION_ID, mEditionGuid);
        args.putString(ActionContentFragment.ARG_CONTENT_ID, group.getPage() != null ? group.getPage().getId() : null);
        args.putLong(ContentOptions.ARG_LAST_MODIFIED, group.getPage() != null ? group.getPage().getLastModified() : 0);
        fragment.setArguments(args);
        fragment.setContent(group);
        return fragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) existing.put(position, (Fragment) item);
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        existing.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The fragment now at the position, or null when it has not been made. */
    public Fragment getExistingFragment(int position) {
        return existing.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
