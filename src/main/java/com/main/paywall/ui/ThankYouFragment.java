/*
 * A Fragment that shows a result screen after a register, login or purchase step, with its title,
 * text and visible buttons chosen by an integer screen type passed in its arguments, and reports
 * button taps to a host that implements its Interaction interface. newInstance stores the type,
 * onCreate loads the app config, and onViewCreated binds the views, reads the type, calls
 * initializeViews and then starts getTopics. initializeViews pushes analytics properties first and
 * then applies one of five layouts. getTopics merges the user's remote topics with the locally
 * saved ones, stores the union and hands it to postTopic.
 */
package com.main.paywall.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.config.AppConfig;
import com.main.paywall.PaywallConfig;
import com.main.paywall.PaywallHelper;
import com.main.paywall.TextFormatter;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.IResponseListener;
import com.main.paywall.network.model.GetTopics;
import com.main.paywall.util.MainControllerUtils;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.settings.BasePrefUtils;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.evrerel.android.commons.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The fragment shown after user begins or completes various states of
 * various flows: register, login, purchase etc.
 */
public class ThankYouFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the screen type and onViewCreated reads it back.
     */
    public static final String PARAM_SCREEN_TYPE = "param_screenType";
    TextView title;
    TextView description;
    Button login;
    Button register;
    Button purchase;
    Button done;
    TextView skip;
    TextView skipBelowRegister;
    /**
     * Chosen layout, per the switch in initializeViews: 0 logged in but not subscribed, 1 logged
     * in and subscribed, 2 subscribed but not logged in, 4 the reminder form of 2, 3 generic. If
     * there are no arguments it stays at the int default 0.
     */
    int screenType;
    ProgressBar progressBar;
    LinearLayout loginContainer;
    /**
     * Set in onAttach only when the host implements Interaction, and cleared in onDetach; onClick
     * sends every tap through it.
     */
    private Interaction listener;
    /**
     * Loaded in onCreate, which the lifecycle runs before onViewCreated, so initializeViews and
     * onClick can read the paywall settings from it.
     */
    private AppConfig appConfig;
    /**
     * Created in onViewCreated before initializeViews, whose analytics helpers call it.
     */
    private AnalyticsUtils analyticsUtils = null;

    private final String TAG = "ThankYouFragment";

    /**
     * Create a new instance of ThankYouFragment, providing "param_screenType"
     * as an argument.
     */
    public static ThankYouFragment newInstance(int screenType) {
        ThankYouFragment f = new ThankYouFragment();

        /*
         * Supply the screen type as an argument.
         */
        Bundle args = new Bundle();
        // Fragment arguments are kept when the fragment is recreated, so the screen type survives
        // a configuration change.
        args.putInt(PARAM_SCREEN_TYPE, screenType);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(R.layout.fragment_thankyou, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Utils.setupActivity(getActivity());
        analyticsUtils = new AnalyticsUtils(getContext());

        title = (TextView) view.findViewById(R.id.generic_title);
        description = (TextView) view.findViewById(R.id.description_text);
        login = (Button) view.findViewById(R.id.login_link);
        register = (Button) view.findViewById(R.id.register_link);
        purchase = (Button) view.findViewById(R.id.purchase_link);
        done = (Button) view.findViewById(R.id.done_link);
        skip = (TextView) view.findViewById(R.id.skip_text);
        skipBelowRegister = (TextView)  view.findViewById(R.id.skip_text_below_register);
        loginContainer = (LinearLayout) view.findViewById(R.id.login_container);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        // Get the arguments
        Bundle args = getArguments();
        // With arguments present but no screen type key, the default is 3, the generic screen;
        // with no arguments at all the type stays 0.
        if (args != null) {
            screenType = args.getInt(PARAM_SCREEN_TYPE, 3);
        }

        // The progress bar is hidden from the start.
        progressBar.setVisibility(View.GONE);
        initializeViews();

        // Runs after the layout is set up; the topic sync is asynchronous and does not change the
        // UI.
        getTopics();
    }

    /**
     * Fetch all topics for the logged in user, merge them with the locally
     * tagged topics, save the union in the local persistent store and send it
     * back to the server via postTopic.
     */
    public void getTopics() {
        Context context = getContext();
        // Without a logged-in user that has a non-empty id, nothing is fetched, merged or posted.
        if (isUserLoggedIn() && !TextUtils.isEmpty(getLoggedInUser().getUserId())){
            String UserId = getLoggedInUser().getUserId();
            PaywallHelper.getInstance().getAPIManager().getTopic(UserId, new IResponseListener() {
                @Override
                public void onSuccess(IDefaultAPIResponse resultObj) {
                    try {
                        GetTopics getTopics = (GetTopics) resultObj;
                        ArrayList<String> saved = getTopics.topics;
                        // Any exception during the merge, including a failed cast of the response,
                        // is caught and logged below.
                        ArrayList<String> locallySavedTopics = BasePrefUtils.getSavedTopics(context);
                        // When the server returns no topic list, local storage is left as it is
                        // and nothing is posted.
                        if(saved != null) {
                            // The HashSet drops duplicates: remote [a, b] and local [b, c] give
                            // {a, b, c}, in no fixed order.
                            Set<String> tempSet = new HashSet<>();
                            tempSet.addAll(saved);
                            tempSet.addAll(locallySavedTopics);
                            ArrayList<String> temp = new ArrayList<>(tempSet);
                            // Clearing before saving makes the stored list exactly the union
                            // rather than an append to the old list.
                            BasePrefUtils.clearTopics(context);
                            BasePrefUtils.saveTopics(context, temp);
                            Log.d("Topic_API", "Success, remote topics ThankYouFragment: " + saved + "\nLocal topics: " + locallySavedTopics);
                            // The merged list is sent back so the server also holds the topics
                            // that were only saved locally.
                            postTopic(temp);
                        }
                    } catch (Exception e){
                        Log.e("Topic_API", "getTopics onSuccess Exception ThankYouFragment: ", e);
                    }
                }
                @Override
                public void onFailure(String message) {
                    Log.e("Topic_API", "Failure ThankYouFragment: " + message);
                }
            });
        }
    }


    /**
     * Enables or disables all six tappable views together.
     */
    private void enableUIComponent(boolean isEnabled) {

        login.setEnabled(isEnabled);
        register.setEnabled(isEnabled);
        purchase.setEnabled(isEnabled);
        done.setEnabled(isEnabled);
        skip.setEnabled(isEnabled);
        skipBelowRegister.setEnabled(isEnabled);
    }

    private void initializeViews() {
        String titleText = "", text = "";

        // Read before the switch; its isTurnedOn flag later decides whether the chosen title and
        // text are shown at all.
        PaywallConfig paywallConfig = appConfig.getPaywall();
        // Each of these three helpers catches and logs its own exceptions, so an analytics failure
        // does not stop the layout from being built.
        setBlueConicProfileProperties();
        setGA4AuthStateUserProperty();
        setAuth0UserProperty();

        switch (screenType){
            //User is logged in and subscribed
            case 1:
                titleText = getString(R.string.thankyou_title_logged_in_subscribed);
                text = getString(R.string.thankyou_text_logged_in_subscribed);

                // Text from the paywall manager replaces the default string resource only when it
                // is non-empty; case 3 does the same with its own key.
                String textFromConfig = ((IMainApp) getActivity().getApplication()).getMainAppController().getPaywallManager().getThankYouText(getActivity(), 1);
                if(!TextUtils.isEmpty(textFromConfig)){
                    text = textFromConfig;
                }
                loginContainer.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
                done.setOnClickListener(this);
                purchase.setVisibility(View.GONE);
                break;
            //User is notloggedin and subscribed
            case 2:
                titleText = getString(R.string.thankyou_title_subscribed_not_logged_in);
                text = getString(R.string.thankyou_text_subscribed_not_logged_in);
                loginContainer.setVisibility(View.VISIBLE);
                purchase.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                login.setOnClickListener(this);
                register.setOnClickListener(this);
                // Uses the skip link placed under the register button, since the login container
                // is visible in this layout.
                setUpSkip(skipBelowRegister);
                break;
            //User is logged in but not subscribed
            case 0:
                titleText = getString(R.string.thankyou_title_logged_in_not_subscribed);
                text = getString(R.string.thankyou_text_logged_in_not_subscribed);
                loginContainer.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                purchase.setVisibility(View.VISIBLE);
                purchase.setOnClickListener(this);
                setUpSkip(skip);
                break;

            case 4:
                titleText = getString(R.string.thankyou_reminder_title_subscribed_not_logged_in);
                text = getString(R.string.thankyou_reminder_text_subscribed_not_logged_in);
                loginContainer.setVisibility(View.VISIBLE);
                purchase.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                login.setOnClickListener(this);
                register.setOnClickListener(this);
                setUpSkip(skipBelowRegister);
                break;

            case 3:
                titleText = getString(R.string.thankyou_title_generic);
                text = getString(R.string.thankyou_text_generic);
                String textFromConfig2 = ((IMainApp) getActivity().getApplication()).getMainAppController().getPaywallManager().getThankYouText(getActivity(), 3);
                if(!TextUtils.isEmpty(textFromConfig2)){
                    text = textFromConfig2;
                }
                loginContainer.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
                done.setOnClickListener(this);
                purchase.setVisibility(View.GONE);

                break;

            // Unknown types leave the title and text empty and the views in their layout-file
            // state, with no click listeners set.
            default:
                break;
        }

        title.setVisibility(View.VISIBLE);
        // When the paywall is off, the switch's texts are replaced: a fixed title, the purchase
        // button relabelled to return to the app (onClick then closes instead of purchasing), and
        // skip and description hidden.
        if(paywallConfig.isTurnedOn()){
            description.setVisibility(View.VISIBLE);
            description.setText(text);
            title.setText(titleText);
        }else{
            title.setText(R.string.thankyou_title_logged_in_only);
            purchase.setText("Return to App");
            skip.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
        }

    }


    private void setUpSkip(TextView textView){

         // A single style built with the underline colour is applied to the whole skip string.
         TextFormatter.TextStyle[] styles = {
                new TextFormatter.TextStyle(getActivity().getColor(R.color.underline), false, 0, true),
        };
        textView.setText(new TextFormatter().parts(getString(R.string.skip)).format(styles));
        textView.setVisibility(View.VISIBLE);
        // Both skip views route to onClick, which closes the screen for either id.
        textView.setOnClickListener(this);
    }

    private boolean isUserLoggedIn() {
        return PaywallHelper.getInstance().isUserLoggedIn();
    }

    private User getLoggedInUser() {
        return DataHelper.getLoggedInUser();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads capture the host, so the listener is set whichever one the
        // platform calls.
        if (activity instanceof ThankYouFragment.Interaction) {
            listener = (ThankYouFragment.Interaction) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ThankYouFragment.Interaction) {
            listener = (ThankYouFragment.Interaction) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached fragment from holding its former host.
        listener = null;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the application object to implement IMainApp; otherwise the cast throws.
        Context appContext = getActivity().getApplicationContext();
        appConfig = (AppConfig)((IMainApp) appContext).getConfigManager().getAppConfig();
    }

    public void onClick(View view) {

        // Taps are dispatched by view id; ids not matched below are ignored.
        int i = view.getId();
        PaywallConfig paywallConfig = appConfig.getPaywall();

        if (i == R.id.purchase_link) {
            // With the paywall off this button reads as a return to the app, so it closes the
            // screen instead of starting a purchase.
            if(paywallConfig.isTurnedOn()) {
                listener.onPurchaseFlowInitiated();
            }else{
                listener.close();
            }
        } else if (i == R.id.register_link) {
            listener.onRegistrationFlowInitiated();
        } else if (i == R.id.login_link) {
            listener.onLoginFlowInitiated();
        } else if (i == R.id.done_link) {
            listener.close();
        } else if(i == R.id.skip_text || i == R.id.skip_text_below_register){
            listener.close();
        }

    }

    /**
     * Implemented by the host activity to run the next flow or dismiss this screen.
     */
    public interface Interaction {

        void onPurchaseFlowInitiated();
        void onRegistrationFlowInitiated();
        void onLoginFlowInitiated();
        void close();

    }

    /**
     * Sends the given topics to the server for the logged in user.
     * @param topicsToSend ArrayList of tags to add in the server
     */
    public void postTopic(ArrayList<String> topicsToSend){
        // Same guard as getTopics, so the post is skipped without a logged-in user that has an id.
        if (isUserLoggedIn() && !TextUtils.isEmpty(getLoggedInUser().getUserId())) {
            String UserId = getLoggedInUser().getUserId();
            PaywallHelper.getInstance().getAPIManager().postTopic(topicsToSend, UserId, false, new IResponseListener() {
                @Override
                public void onSuccess(IDefaultAPIResponse resultObj) {
                    try {
                        GetTopics getTopics = (GetTopics) resultObj;
                        // Logs the topic list the server returns after saving.
                        Log.d("Topic_API", "Success, topics saved ThankYouFragment: " + getTopics.topics.toString());
                    } catch (Exception e){
                        Log.e("Topic_API", "postTopic onSuccess Exception ThankYouFragment: ", e);

                    }
                }

                @Override
                public void onFailure(String message) {
                    Log.e("Topic_API", "Failure ThankYouFragment: " + message);

                }
            });
        }
    }

    /**
     * Sets the Auth0 user id as analytics user id when consent is given,
     * otherwise an anonymous id based on the device id.
     */
    private void setAuth0UserProperty() {
        try {
            User auth0User = DataHelper.getLoggedInUser();
            // The fallback id is "anonymous_" followed by the device's ANDROID_ID.
            String anonymousId = "anonymous_"
                    + Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            SharedPreferences sharedPref = getContext().getSharedPreferences("ConsentPrefs", Context.MODE_PRIVATE);
            // Consent defaults to false when it was never stored, so the anonymous id is used
            // until consent is recorded.
            boolean isConsentEnabled = sharedPref.getBoolean("consentEnabled", false);
            String userID;
            // The account uuid is used only when a user exists, has a uuid and consent is on; any
            // missing condition gives the anonymous id.
            if (auth0User == null || auth0User.getUuid() == null || !isConsentEnabled) {
                userID = anonymousId;
            } else {
                userID = auth0User.getUuid();
            }
            analyticsUtils.setAuth0UserProperty(userID);
        } catch (Exception e) {
            Log.e(TAG, "setAuth0UserPropertyException", e);
        }
    }

    /**
     * Updates the BlueConic profile properties.
     */
    private void setBlueConicProfileProperties(){
        try {
            // Exceptions from the profile update are logged so they don't interrupt
            // initializeViews.
            MainControllerUtils.INSTANCE.setBlueConicProfileProperties(getContext(), null);
        } catch (Exception e) {
            Log.e(TAG, "setBlueConicProfilePropertiesException", e);
        }
    }

    /**
     * Sets GA4 user property for auth state
     */
    private void setGA4AuthStateUserProperty() {
        try {
            // Failures are caught and logged for the same reason as the other analytics helpers.
            analyticsUtils.setGA4UserProperty();
        } catch(Exception e){
            Log.e(TAG, "setGA4UserPropertyException", e);
        }
    }


}
