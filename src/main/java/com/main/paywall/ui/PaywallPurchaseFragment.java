/*
 * Shows the paywall's blocking message with a subscribe button and a log-in button, and hands each
 * tap to the host activity through Interaction. instance stores the blocking type in the arguments
 * Bundle, so the type survives re-creation. onViewCreated reads that type to pick the message and
 * asks the host whether the log-in button should show. The host is captured in onAttach and
 * dropped in onDetach, and both click handlers check it for null, so a tap after detach does
 * nothing.
 */
package com.main.paywall.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.main.paywall.util.Common;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.utils.Utils;

/**
 * The paywall: tells the reader why the content is blocked (free articles used up, or subscribers
 * only) and offers to subscribe and, to a reader who is not logged in, to log in.
 */
public class PaywallPurchaseFragment extends Fragment {

    /**
     * Bundle key of the serialized BlockingViewType; instance writes it and onViewCreated reads
     * it.
     */
    private static final String ARG_VIEW_TYPE = "view_type";

    /** What the host does for the paywall's choices. */
    public interface Interaction {
        void gotoLogIn();

        void gotoPurchaseSubscription();

        boolean isLoggedIn();
    }

    private Interaction interaction;

    /**
     * Build the fragment through this factory, not the constructor: the type goes into the
     * arguments, which the framework restores when it re-creates the fragment.
     */
    public static PaywallPurchaseFragment instance(Common.BlockingViewType viewType) {
        PaywallPurchaseFragment fragment = new PaywallPurchaseFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_VIEW_TYPE, viewType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Utils.checkImplements(context, Interaction.class);
        // The host activity must implement Interaction, or this cast fails.
        interaction = (Interaction) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paywall_purchase, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments or a missing key give null, which the check below treats like
        // LimitReached: only SubscriberOnly shows the subscriber-only text.
        Object viewType = args != null ? args.getSerializable(ARG_VIEW_TYPE) : null;
        ((TextView) view.findViewById(R.id.paywall_message)).setText(
                viewType == Common.BlockingViewType.SubscriberOnly
                        ? R.string.paywall_subscriber_only : R.string.paywall_limit_reached);

        view.findViewById(R.id.action_subscribe).setOnClickListener(v -> {
            if (interaction != null) {
                interaction.gotoPurchaseSubscription();
            }
        });
        View login = view.findViewById(R.id.action_log_in);
        // A logged-in reader sees no log-in button; GONE also frees the button's space in the
        // layout.
        login.setVisibility(interaction.isLoggedIn() ? View.GONE : View.VISIBLE);
        login.setOnClickListener(v -> {
            if (interaction != null) {
                interaction.gotoLogIn();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the click handlers, which check it, stop calling a host that has gone.
        interaction = null;
    }
}
