/*
 * Offers sign-up by e-mail or a social provider, plus a switch to the login form, and passes each
 * choice to the host activity through Interaction. Each provider button builds a fresh LoginHelper
 * for its provider and hands it to registerWith. The host is kept from onAttach to onDetach, and
 * every tap checks it for null first.
 */
package com.main.paywall.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.main.paywall.login.LoginHelper;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.utils.Utils;

/**
 * The sign-up choice: create an account with e-mail, Facebook or Twitter, or go to the login
 * form instead.
 */
public class RegistrationFragment extends Fragment {

    /** What the host does for the choices. */
    public interface Interaction {
        void registerWith(LoginHelper loginHelper);

        void gotoLogin();
    }

    private Interaction interaction;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Utils.checkImplements(context, Interaction.class);
        // The host activity must implement Interaction, or this cast fails.
        interaction = (Interaction) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.action_register_email).setOnClickListener(v -> register(LoginHelper.Provider.EMAIL));
        view.findViewById(R.id.action_fb).setOnClickListener(v -> register(LoginHelper.Provider.FB));
        view.findViewById(R.id.action_twitter).setOnClickListener(v -> register(LoginHelper.Provider.TWITTER));
        view.findViewById(R.id.action_login).setOnClickListener(v -> {
            if (interaction != null) {
                interaction.gotoLogin();
            }
        });
    }

    /**
     * Shared by the three provider buttons; a tap after detach, when interaction is null, builds
     * no LoginHelper.
     */
    private void register(LoginHelper.Provider provider) {
        if (interaction != null) {
            interaction.registerWith(new LoginHelper(provider));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a tap arriving after detach does not reach the old host.
        interaction = null;
    }
}
