/*
 * Shows alert topics as a list of switches, backed by the AlertsManager from the application's
 * components, plus a hidden breaking-news switch whose state enables or disables every topic
 * toggle. On view creation it may show a GenericDialogFragment once per fragment instance, and
 * subscribes to the manager's topic stream on the main thread. Each emission replaces the adapter
 * items and dismisses that dialog. The subscription is released in onDestroyView. Binding detaches
 * each toggle's listener before setting its checked state.
 */
package com.selrator.notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.GenericDialogFragment;
import com.selrator.IMainApp;
import com.utils.Utils;
import com.evrerel.adsinf.util.ReachabilityUtil;
import com.evrerel.flagship.features.notification.AlertsSettings;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AlertTopicsFragment extends Fragment {
    public AlertTopicsAdapter adapter;
    public Subscription subscription;
    public SwitchCompat breakingNewsSwitch;
    /**
     * Kept on the fragment instance, so it survives view recreation. It is set after the first
     * onViewCreated even when no dialog was shown, so a dialog can appear at most once per
     * instance.
     */
    public boolean dialogShown;
    @Nullable
    public GenericDialogFragment dialogFragment;
    public final String tag = "AlertTopicsFragment";

    public AlertTopicsFragment() {
        super();
    }

    public final View onCreateView(LayoutInflater inflater,
                                   @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert_topics, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Stops emissions from reaching the adapter and the dialog after the view is gone. A new
        // subscription is made on the next onViewCreated.
        if (subscription != null) {
            subscription.unsubscribe();
        }

    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = this.getContext();
        // The application must implement IMainApp, or the cast throws.
        AlertsManager manager = ((IMainApp) context.getApplicationContext()).getAppComponents().getAlertsManager();
        RecyclerView recyclerView = view.findViewById(R.id.topics_view);

        this.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // Orientation 1 is DividerItemDecoration.VERTICAL, which matches the vertical linear
        // layout.
        recyclerView.addItemDecoration(new DividerItemDecoration(this.getContext(), 1));

        OnTopicChanged onTopicChanged = new OnTopicChanged();
        Context context2 = this.getContext();
        adapter = new AlertTopicsAdapter(onTopicChanged, context2);
        recyclerView.setAdapter(this.adapter);
        breakingNewsSwitch = view.findViewById(R.id.breaking_news).findViewById(R.id.switcher);
        // The switch is hidden, yet its initial state and listener are still set up. The stored
        // breaking-news flag therefore still decides whether topic toggles are enabled.
        breakingNewsSwitch.setVisibility(View.GONE);
        breakingNewsSwitch.setChecked(AlertsManager.isBreakingNewsEnabled());
        adapter.enabled = AlertsManager.isBreakingNewsEnabled();
        adapter.notifyDataSetChanged();

        breakingNewsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new state, then rebinds every row so each toggle's enabled flag
                // follows the switch.
                manager.setBreakingNewsEnabled(isChecked);
                breakingNewsSwitch.setChecked(isChecked);
                adapter.enabled = isChecked;
                adapter.notifyDataSetChanged();
            }
        });

        // Requires network access at the first view creation. Without it, dialogShown is still set
        // below, so no dialog appears later either.
        if (!dialogShown && ReachabilityUtil.isNetworkAvailable(this.getContext())) {
            GenericDialogFragment newFragment = new GenericDialogFragment();
            Bundle args = new Bundle();
            args.putInt("GenericDialogFragment.arg_msg_type", 1);
            newFragment.setArguments(args);
            dialogFragment = newFragment;
            dialogFragment.show(getActivity().getFragmentManager(), "");
        }

        dialogShown = true;

        this.subscription = manager.getAlertTopics()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<? extends AlertsSettings.AlertTopicInfo>>() {
                    @Override
                    public void call(List<? extends AlertsSettings.AlertTopicInfo> topicInfo) {
                        // Each emission replaces the whole list rather than merging into it.
                        AlertTopicsFragment.this.adapter.items.clear();
                        adapter.items.addAll(topicInfo);
                        adapter.notifyDataSetChanged();
                        // the topics are in: the progress dialog shown while they load goes
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        }
                    }
                });

        // Set the background
        Utils utils = new Utils();
        utils.setBackgroundColor(view, requireContext().getColor(R.color.sections_menu_background));

    }

    public static class AlertTopicHolder extends RecyclerView.ViewHolder {
        public final CompoundButton toggle;

        public AlertTopicHolder(View view) {
            super(view);
            toggle = view.findViewById(R.id.switcher);
        }
    }

    public static class AlertTopicsAdapter extends RecyclerView.Adapter {
        /**
         * Applied to each toggle only when it binds, so a change needs notifyDataSetChanged to
         * reach rows already on screen.
         */
        public boolean enabled;
        /**
         * Raw list holding AlertsSettings.AlertTopicInfo objects. onBindViewHolder casts each
         * element back.
         */
        public final ArrayList items = new ArrayList();
        public final OnTopicChanged listener;
        public LayoutInflater inflater;
        public final Context context;

        public AlertTopicsAdapter(OnTopicChanged listener, Context context) {
            this.listener = listener;
            this.context = context;
        }

        public final int getItemCount() {
            return this.items.size();
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AlertTopicHolder alertTopicHolder = (AlertTopicHolder) holder;
            AlertsSettings.AlertTopicInfo alertTopicInfo = (AlertsSettings.AlertTopicInfo) this.items.get(position);
            CharSequence topicCs = alertTopicInfo.topic.getDisplayName();
            alertTopicHolder.toggle.setText(topicCs);
            CompoundButton toggle = alertTopicHolder.toggle;
            // Clearing the listener before setChecked stops a recycled row from reporting the
            // previous item's listener for the new item's state.
            toggle.setOnCheckedChangeListener(null);
            toggle.setChecked(alertTopicInfo.subscribed);
            toggle.setOnCheckedChangeListener(new TopicSwitchCheckedListener(this, alertTopicInfo, alertTopicHolder));
            toggle.setEnabled(enabled);
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            Context context = parent.getContext();
            // The inflater is created from the first parent's context and reused for all later
            // rows.
            if (this.inflater == null) {
                this.inflater = LayoutInflater.from(context);
            }

            itemView = this.inflater.inflate(R.layout.alert_topic, parent, false);
            return new AlertTopicHolder(itemView);
        }

        public interface TopicChangeListener {
        }
    }

    public class OnTopicChanged implements AlertTopicsAdapter.TopicChangeListener {
        public OnTopicChanged() {
        }
    }
}
