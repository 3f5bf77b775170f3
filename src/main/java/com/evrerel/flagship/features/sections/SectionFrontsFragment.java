/*
 * Hosts a pager of news section fronts and shows one of three states: loading, loaded pages or an
 * error message. Once the view exists, onViewCreated takes the page source from the host activity.
 * loadProperContent then subscribes to it once, stores the first Section array, publishes the
 * section names and reveals the pager. Three Rx subjects let other code observe section names, the
 * active section and page selections. The active section is carried across recreation through the
 * saved-state bundle.
 */
package com.evrerel.flagship.features.sections;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.BaseMainActivity;
import com.selrator.IMainApp;
import com.evrerel.flagship.features.sections.model.Section;
import com.evrerel.flagship.features.sections.tracking.SectionTrackerFactory;
import com.evrerel.flagship.features.sections.tracking.SectionsScrollOnTrackEventListener;
import com.evrerel.flagship.features.sections.utils.AnimationHelper;
import com.evrerel.flagship.features.viewModel.TrendingNewsViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.internal.operators.EmptyObservableHolder;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class SectionFrontsFragment extends PageFragment implements SectionsFragment, ViewPager.OnPageChangeListener {
    /**
     * Null until the page source first emits; while it is null, publishSectionNames sends nothing.
     */
    public List<Section> sections;
    /**
     * Source of Section arrays taken from the host activity in onViewCreated; only its first
     * emission is used.
     */
    public Observable pageObservable;
    /**
     * Replays the latest names list to each new subscriber, so late observers still get the names
     * published at load time.
     */
    public final BehaviorSubject<List<String>> sectionNamesSubject = BehaviorSubject.create();
    /**
     * Starts with null, so subscribers see null until a value is pushed, for example the title
     * restored in onActivityCreated.
     */
    public final BehaviorSubject<String> activeSectionSubject = BehaviorSubject.create((String) null);
    /**
     * Unlike the two behaviour subjects it replays nothing, so an observer sees only the
     * selections made after it subscribes.
     */
    public final PublishSubject<String> pageSelectedSubject = PublishSubject.create();

    public SectionsScrollOnTrackEventListener scrollTrackListener;

    /**
     * Handle of the page-source subscription made in loadProperContent, released in onDestroyView.
     */
    public Subscription subscription;
    public ViewGroup rootView;
    public TextView syncMessage;
    public View loadingCurtain;
    public SectionsPagerView pager;

    public BaseMainActivity mainActivity;

    /**
     * Compared with Build.VERSION.SDK_INT in onViewCreated: on a device at level 34 the background
     * stays as inflated, and at 35 or above it is set to section_color.
     */
    public final Integer minSdkForSectionColor = 35;

    public class NetworkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            throw null;
        }
    }

    @Override public void onPageTapped(int position) {
        String logTag = SectionFrontsFragment.class.getName();
        Log.d(logTag, "onPageTapped " + position);
        // Passing true makes the pager animate the scroll to the tapped page rather than jump
        // straight to it.
        pager.setCurrentItem(position, true);
    }

    @Override
    public Observable observeActiveSection() {
        return this.activeSectionSubject.asObservable();
    }

    @Override
    public Observable observePageSelections() {
        return this.pageSelectedSubject.asObservable();
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Written by onSaveInstanceState as an empty string when the pager had no title;
            // Bundle.getString gives null if the key was never written because the pager was
            // already gone.
            String section = savedInstanceState.getString("ACTIVE_SECTION");
            activeSectionSubject.onNext(section);
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof SectionActivity) {
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_section_fronts, container, false);
        pager = rootView.findViewById(R.id.section_fronts_sections);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        pager.fragmentManager = getChildFragmentManager();
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.section_pager_margin_between_pages));
        pager.addOnPageChangeListener(this);
        // Gets the two subjects behind observePageSelections and observeActiveSection, plus a
        // callback that does nothing.
        pager.addOnPageChangeListener(new PageChangeNotifier(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return Unit.INSTANCE;
            }
        }, pageSelectedSubject, activeSectionSubject));
        loadingCurtain = rootView.findViewById(R.id.section_fronts_loading_curtain);
        syncMessage = (TextView) rootView.findViewById(R.id.section_fronts_sync_message);
        ProgressBar loadingProgress = rootView.findViewById(R.id.section_fronts_loading_progress);
        syncMessage.setVisibility(View.GONE);

        // Republishes names kept from an earlier load, so a recreated view still feeds the names
        // subject; on a first creation sections is null and nothing is sent.
        publishSectionNames();

        // The initial view matches showState(0): pager hidden, curtain shown and message hidden
        // until content arrives.
        pager.setVisibility(View.GONE);
        loadingCurtain.setVisibility(View.VISIBLE);

        // Lets links inside the sync message text respond to taps.
        syncMessage.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    @Override public void onDestroyView() {
        // With these references gone, showState does nothing and the load callback skips its work.
        pager = null;
        loadingCurtain = null;
        rootView = null;

        // Stays null when loadProperContent never ran.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        super.onDestroyView();
    }

    @Override public void onDetach() {
        if(getActivity() instanceof SectionActivity) {
        }
        super.onDetach();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        String logTag = SectionFrontsFragment.class.getName();
        Log.d(logTag, "onPageSelected " + position);

        getContext().getApplicationContext();

        if (pager != null) {

            // Reports the title, hierarchy and current page tracking info to the main activity;
            // the tracking info is null when the pager has no current fragment.
            if (mainActivity != null) {
                pager.getSectionName();
                mainActivity.onSectionSelected(pager.getSectionTitle(), pager.getHierarchy(),
                        pager.getCurrentFragment() != null ? pager.getCurrentFragment().getTrackingInfo() : null);
            }

            BaseSectionFragment frag = pager.getCurrentFragment();
            if (frag != null) {
                SectionTrackerFactory.getTracker(getContext());
                getActivity();
                pager.getSectionTitle();
                frag.getTrackEvent();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // This branch runs only when the user starts dragging, since programmatic scrolls go
        // straight to the settling state.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            BaseSectionFragment frag = pager.getCurrentFragment();

            if (frag != null) {
                SectionTrackerFactory.getTracker(getContext());
                getActivity();
                pager.getSectionName();
                frag.getTrackEvent();
            }
        }
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            final Activity activity = mainActivity;
            if (activity != null) {
                ((IMainApp) activity.getApplication()).getPreferencesManager();
            }
        }
    }

    @Override public void onResume() {
        super.onResume();
        SectionsScrollOnTrackEventListener sectionsScrollListener = scrollTrackListener;
        // Each return to the foreground reports the current page again to the scroll tracking
        // listener, provided both it and the pager exist.
        if (sectionsScrollListener != null && pager != null) {
            pager.getSectionTitle();
            pager.getHierarchy();
            sectionsScrollListener.onTrackEvent(
                    pager.getCurrentFragment() != null ? pager.getCurrentFragment().getTrackingInfo() : null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pager != null) {
            String section = pager.getSectionTitle();
            // An empty string stands in for a missing title, so a later restore pushes an empty
            // string rather than null into activeSectionSubject.
            outState.putString("ACTIVE_SECTION", section != null ? section : "");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        Observable observable;
        // Without a PageManagerProvider host, the empty observable emits nothing, so neither
        // callback in loadProperContent fires and the loading state remains.
        if (activity instanceof PageManagerProvider) {
            observable = ((PageManagerProvider) activity).observePages();
        } else {
            observable = EmptyObservableHolder.instance();
        }
        if (Build.VERSION.SDK_INT >= minSdkForSectionColor) {
            view.setBackgroundColor(getActivity().getApplicationContext().getColor(R.color.section_color));
        }
        // Only a null from observePages reaches the error state here.
        if (observable != null) {
            pageObservable = observable;
            loadProperContent();
            return;
        }
        showState(4);
    }

    @Override
    public Observable observeSectionNames() {

        return sectionNamesSubject.asObservable();
    }

    /**
     * Shows the loading state, then subscribes to the page source and keeps the handle in
     * subscription so onDestroyView can unsubscribe it. A failed source passes its error on to the
     * subscriber, which shows the error state.
     */
    public void loadProperContent() {
        // The loading state is shown before subscribing, so a source that emits at once still ends
        // in the loaded state.
        showState(0);
        // take(1) keeps only the first Section array and then ends the subscription; observeOn
        // moves both callbacks to the main thread, which Android needs for touching views.
        subscription = pageObservable
                .take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Section[]>() {
                    @Override
                    public void call(Section[] sections) {
                        // Skips the update when the view has been torn down or the fragment has no
                        // context.
                        if (SectionFrontsFragment.this.pager != null && SectionFrontsFragment.this.getContext() != null) {
                            // The new sections are stored and their names published before the
                            // pages show.
                            SectionFrontsFragment.this.sections = Arrays.asList(sections);
                            publishSectionNames();
                            showState(1);
                            pager.clear();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // Any error from the source ends in the error state.
                        showState(4);
                    }
                });
    }

    /**
     * Publishes the section names to #observeSectionNames
     */
    public void publishSectionNames() {

        // Nothing is emitted before the first load, so subscribers keep the previous list or none
        // at all.
        if (this.sections != null) {
            // Example: sections named News and Sports give the list [News, Sports], in the same
            // order as sections.
            List<String> namesList = new ArrayList<>(sections.size());
            for (Section section : sections) {
                namesList.add(section.getName());
            }

            // A mutable copy goes into a static field on TrendingNewsViewModel, so the value is
            // shared by all instances.
            TrendingNewsViewModel.sectionNames = CollectionsKt.toMutableList(namesList);
            this.sectionNamesSubject.onNext(namesList);
        }
    }

    public void showState(int state) {
        // Once onDestroyView has nulled rootView, every state change is ignored, and state codes
        // other than 0, 1 and 4 are ignored as well.
        if (rootView != null) {
            switch (state) {
                case 0: { // Loading
                    publishSectionNames();
                    pager.setVisibility(View.GONE);
                    syncMessage.setVisibility(View.GONE);
                    loadingCurtain.setVisibility(View.VISIBLE);
                    break;
                }
                case 1: { // Loading Complete
                    SectionTrackerFactory.getTracker(getContext());
                    getActivity();
                    AnimationHelper.show(pager, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            return Unit.INSTANCE;
                        }
                    });
                    AnimationHelper.hide(loadingCurtain);
                    AnimationHelper.hide(syncMessage);
                    break;
                }
                case 4: { // Error
                    FragmentActivity activity = getActivity();
                    // Only hosts that implement ConnectivityActivity get the connectivity error,
                    // while the local message is shown either way.
                    if (activity instanceof ConnectivityActivity) {
                        ((ConnectivityActivity) activity).showConnectivityError();
                    }
                    String syncMessageText = getResources().getString(R.string.articles_unable_to_load_a_content_msg);
                    syncMessage.setText(syncMessageText);
                    // With a null callback nothing runs after the message appears, unlike the
                    // pager reveal in the loaded state.
                    AnimationHelper.show(syncMessage, null);
                    AnimationHelper.hide(loadingCurtain);
                    AnimationHelper.hide(pager);
                    break;
                }
            }
        }
    }
}
