package com.evrerel.flagship.features.sections;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrerel.flagship.features.sections.model.Section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Pager of section fronts: one SingleSectionFrontFragment per section that its host (a
 * PageManagerProvider) publishes, in fragmentManager, which must be set before the view is
 * attached. clear() drops the page fragments so they load again.
 */
public class SectionsPagerView extends ViewPager {
    public FragmentManager fragmentManager;
    private final List<Section> sections = new ArrayList<>();
    private BaseSectionFragment currentFragment;
    private Subscription subscription;

    public SectionsPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getContext() instanceof PageManagerProvider && subscription == null) {
            subscription = ((PageManagerProvider) getContext()).observePages()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setSections, error -> setSections(new Section[0]));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDetachedFromWindow();
    }

    public void setSections(Section[] newSections) {
        sections.clear();
        sections.addAll(Arrays.asList(newSections));
        rebuild();
    }

    private void rebuild() {
        if (fragmentManager == null) {
            return;
        }
        currentFragment = null;
        setAdapter(new PagesAdapter(fragmentManager));
    }

    /** Drops the page fragments; the pages are made and loaded anew. */
    public void clear() {
        rebuild();
    }

    /**
     * The page shown. A pager made anew (its front came back from the back stack) shows the page
     * that fragmentManager kept, the one visible to the user, until its pages are set again.
     */
    public BaseSectionFragment getCurrentFragment() {
        if (currentFragment == null && fragmentManager != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment instanceof BaseSectionFragment && fragment.isMenuVisible()) {
                    return (BaseSectionFragment) fragment;
                }
            }
        }
        return currentFragment;
    }

    private Section currentSection() {
        int item = getCurrentItem();
        return item >= 0 && item < sections.size() ? sections.get(item) : null;
    }

    /** Title of the section shown. */
    public String getSectionTitle() {
        Section section = currentSection();
        return section != null ? section.getName() : null;
    }

    /** Bundle name of the section shown. */
    public String getSectionName() {
        Section section = currentSection();
        return section != null ? section.getBundleName() : null;
    }

    /** Where the shown section sits: the pager's sections up to it, joined by "/". */
    public String getHierarchy() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i <= getCurrentItem() && i < sections.size(); i++) {
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(sections.get(i).getName());
        }
        return builder.toString();
    }

    /** One front per section; remembers the page shown. */
    private class PagesAdapter extends FragmentStatePagerAdapter {
        PagesAdapter(FragmentManager manager) {
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Section section = sections.get(position);
            return SingleSectionFrontFragment.newInstance(section.getBundleName(), section.getName(), false);
        }

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return sections.get(position).getName();
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            currentFragment = object instanceof BaseSectionFragment ? (BaseSectionFragment) object : null;
        }
    }
}
