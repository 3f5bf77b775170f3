/*
 * Drives a segmented control whose buttons are titled For You, Alerts and Saved. Once the view
 * exists, it looks up the toggle group and the fragment container in the activity's layout. Under
 * a BaseMainActivity it also registers a SegmentCheckedListener on the group. Each resume passes
 * the checked button's text to selectSection, which swaps the container's content and sets the
 * toolbar title and icons through BaseMainActivity. On destroy it removes any
 * NotificationsFragment still held by the activity's fragment manager.
 */
package com.selrator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.notifications.AlertsManager;
import com.selrator.yournews.NoTopicsFragment;
import com.utils.Utils;
import com.evrerel.flagship.features.notification.NotificationsFragment;
import com.evrerel.flagship.features.sections.SingleSectionFrontFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SegmentControlFragment extends Fragment {
    /**
     * Looked up in the activity's view tree rather than this fragment's, so it is set only after
     * onViewCreated and needs R.id.toggle_button_group in the activity layout.
     */
    public MaterialButtonToggleGroup toggleGroup;
    /**
     * Its id is the target of every content replacement in selectSection.
     */
    public FragmentContainerView fragmentContainer;
    public MainAppController appController;

    public SegmentControlFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_segment_control, container, false);
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Utils utils =  new Utils();
        // Tints the inflated view with the sections menu background colour.
        utils.applyColor(view, requireContext().getColor(R.color.sections_menu_background));

        Activity activity = getActivity();
        toggleGroup = activity.findViewById(R.id.toggle_button_group);
        fragmentContainer = activity.findViewById(R.id.fragmentContainer);
        // The cast requires the application to implement IMainApp.
        appController = ((IMainApp) activity.getApplication()).getMainAppController();

        // Sets the listener on the MaterialButtonToggleGroup
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseMainActivity) {
            BaseMainActivity mainActivity = (BaseMainActivity) fragmentActivity;
            // Only a BaseMainActivity host gets the checked listener on the toggle group.
            toggleGroup.addOnButtonCheckedListener(new SegmentCheckedListener(this, mainActivity));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseMainActivity) {
            BaseMainActivity mainActivity = (BaseMainActivity) fragmentActivity;
            // Re-applies the checked segment on each resume, so the container again matches the
            // toggle state when the screen returns.
            int selectedButtonId = toggleGroup.getCheckedButtonId();

            MaterialButton selectedButton = mainActivity.findViewById(selectedButtonId);
            // The button's visible text is the key for selectSection, so the labels must equal the
            // case strings exactly.
            String selectedTitle = selectedButton.getText().toString();
            selectSection(selectedTitle);
        }
    }

    public void selectSection(String section) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseMainActivity) {
            BaseMainActivity mainActivity = (BaseMainActivity) fragmentActivity;
            // Titles are matched as exact, case-sensitive strings; any other title changes
            // nothing.
            switch (section) {
                case "For You":
                            FragmentActivity activity2 = getActivity();
                            if (activity2 instanceof BaseMainActivity) {
                                BaseMainActivity mainActivity2 = (BaseMainActivity) activity2;
                                Context context = mainActivity2.getApplicationContext();
                                SharedPreferences sharedPref = context.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE);
                                // A new empty set is the default, so a missing preference key
                                // counts as no topics chosen.
                                Set<String> selectedTopics = sharedPref.getStringSet("selected_topics", new HashSet<>());

                                // With at least one saved topic the stories front is shown; with
                                // none, NoTopicsFragment is shown instead.
                                if (!new ArrayList<>(selectedTopics).isEmpty()) {
                                    int containerId = fragmentContainer.getId();
                                    FragmentManager manager = mainActivity2.getSupportFragmentManager();
                                    manager.findFragmentById(containerId);

                                    // The back stack is cleared before the replacement, so
                                    // switching segments leaves no earlier screens to go back to.
                                    mainActivity2.clearBackStack();
                                    FragmentTransaction transaction = manager.beginTransaction();
                                    Boolean shouldHideSplashScreen = false;
                                    SingleSectionFrontFragment storiesFragment =  SingleSectionFrontFragment.newInstance("app/stories", "", shouldHideSplashScreen);
                                    transaction.replace(containerId, storiesFragment, null);
                                    transaction.commit();
                                    // Publishes the new front on the activity's fragmentSubject;
                                    // the NoTopicsFragment branch publishes nothing.
                                    mainActivity2.fragmentSubject.onNext(storiesFragment);
                                } else {
                                    int containerId = fragmentContainer.getId();
                                    FragmentManager manager = mainActivity2.getSupportFragmentManager();
                                    mainActivity2.clearBackStack();
                                    FragmentTransaction transaction = manager.beginTransaction();
                                    transaction.replace(containerId, new NoTopicsFragment(), null);
                                    transaction.commit();
                                }
                                // The setTitle("Your News") call below runs afterwards, so that
                                // text is the title this case ends with.
                                mainActivity2.setTitle(null);
                            }

                    // For You and Saved hide both toolbar icons, while Alerts calls showAlertIcons
                    // instead.
                    mainActivity.updateToolbarIcons(false, false);
                    mainActivity.setTitle("Your News");
                    break;
                case "Alerts":
                    int containerId = fragmentContainer.getId();
                    // With alerts enabled, the notifications list opens in the container;
                    // otherwise the alert settings screen is placed there.
                    if(AlertsManager.isAlertsEnabled()) {
                        mainActivity.openNotifications(containerId, true);
                    }
                    else {
                        mainActivity.showAlertSettings(containerId);
                    }
                    mainActivity.showAlertIcons();
                    mainActivity.setTitle("Your News");
                    break;
                case "Saved":
                    mainActivity.showSavedArticles(this.fragmentContainer.getId());
                    mainActivity.updateToolbarIcons(false, false);
                    // filterIcon may be null, so it is hidden only when present.
                    if (mainActivity.filterIcon != null) {
                        mainActivity.filterIcon.setVisibility(View.GONE);
                    }
                    mainActivity.setTitle("Your News");
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy runs before the fragment detaches, so getActivity can still return the host
        // here.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseMainActivity) {
            BaseMainActivity mainActivity = (BaseMainActivity) activity;
            FragmentManager supportFragmentManager = mainActivity.getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();

            // When this fragment is destroyed, any notifications fragments it opened are removed
            // from the activity's fragment manager, in one commit that may follow the saved state.
            List<Fragment> fragments = supportFragmentManager.getFragments();
            // Removals are only queued while iterating, so the list being read does not change
            // during the loop.
            for (int j = 0; j < fragments.size(); j++) {
                Fragment fragment = fragments.get(j);
                if (fragment instanceof NotificationsFragment) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitAllowingStateLoss();
        }
    }
}
