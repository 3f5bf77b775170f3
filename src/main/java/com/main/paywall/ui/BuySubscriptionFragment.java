/*
 * Renders a subscription paywall and turns the user's plan choice into a purchase request to the
 * host. onCreate shows a loading dialog and creates the Handler, and onViewCreated binds the views
 * and then asks the host for product details with this fragment as the IapResponseListener.
 * onSuccess stores the list and posts work to that Handler, which fills the monthly and yearly
 * offers, the terms text with clickable links and a savings percentage; onError only hides the
 * dialog. Taps on the plan buttons look up the SKU by subscription period in the stored list and
 * pass it to the host.
 */
package com.main.paywall.ui;

import util.StringUtils;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.SkuDetails;
import com.main.paywall.IapResponseListener;
import com.main.paywall.TextFormatter;
import com.main.paywall.util.LoadingDialogUtil;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.BaseFragmentActivity;
import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.selrator.webview.WebViewActivity;

import java.util.List;

import org.json.JSONObject;

public class BuySubscriptionFragment extends Fragment
        implements View.OnClickListener, IapResponseListener, BaseFragmentActivity.FragmentInfoProvider {

    /**
     * Set only when the host context implements FragmentInteraction and cleared in onDetach.
     * onViewCreated and onClick call it without a null check, so the hosting activity has to
     * implement the interface.
     */
    private FragmentInteraction listener;
    TextView actionMonthly;
    TextView actionMonthlyDesc;
    TextView actionYearly;
    TextView priceMessage;
    TextView termsPriceNoticeMessage;
    TextView termsMessage;
    TextView accessMessage;
    TextView actionYearlyFullPriceLabel;
    TextView tvCancelAnyTime;
    ConstraintLayout secondOfferContainer;
    TextView savingsText;

    /**
     * Null until onSuccess runs; while it is null or empty, the monthly and yearly taps do
     * nothing.
     */
    List<SkuDetails> mDetails;
    /**
     * Created in onCreate, so it posts to the thread that runs the lifecycle callbacks; onSuccess
     * routes all view updates through it.
     */
    private Handler handler;
    private LoadingDialogUtil loadingDialogUtil;

    /**
     * Exact phrases searched for in the assembled terms text; each one found becomes a link, so
     * they must match the wording of the string resources character for character.
     */
    String TERMS_TEXT = "Terms of Use";
    String TRIBUNE_TERMS_TEXT = "Terms and Conditions";
    String ARBITRATION_TEXT = "Arbitration and Refund Terms";

    /**
     * This and the other static helpers only forward to instance members; the anonymous classes in
     * onSuccess and setClickableSpan call them.
     */
    public static Handler getHandler(BuySubscriptionFragment fragment) {
        return fragment.handler;
    }

    public static String introYearlySavingsPercent(BuySubscriptionFragment fragment, String yearlyPrice, String introPrice) {
        return fragment.calculateIntroYearlySavingsPercentage(yearlyPrice, introPrice);
    }

    public static CharSequence formatActionsText(BuySubscriptionFragment fragment, String[] texts) {
        return fragment.makeActionsText(texts);
    }

    private String calculateIntroYearlySavingsPercentage(String yearlyPrice, String introPrice) {
        //remove the currency
        Float introPriceNum = new Float(introPrice.replaceAll("[^0-9.]", ""));
        Float yearlyPriceNum = new Float(yearlyPrice.replaceAll("[^0-9.]", ""));
        // Only digits and dots are kept, so "$30.00" becomes 30.0. Example: yearly "$40.00", intro
        // "$30.00" gives 100 - 75 = 25, returned as "25". An empty price string makes the Float
        // constructor throw NumberFormatException.
        return String.valueOf((int) Math.round(100.0 - ((introPriceNum / yearlyPriceNum) * 100.0)));
    }

    public static void applyTerms(BuySubscriptionFragment fragment, TextView target, String introYearlyPrice, String yearlyPrice, String monthlyPrice) {
        fragment.makeTerms(target, introYearlyPrice, yearlyPrice, monthlyPrice);
    }

    public static void openWebViewFor(BuySubscriptionFragment fragment, String url) {
        fragment.openWebView(url);
    }

    /**
     * Returns the first index whose subscription period matches, skipping entries with a null SKU,
     * or -1. onClick indexes the list with this result directly, so it relies on the requested
     * period being present.
     */
    private Integer getOfferIndexBySubscriptionPeriod(String subscriptionPeriod) {
        for (int i=0; i<mDetails.size(); i++) {
            if(mDetails.get(i).getSku() == null) continue;
            if (mDetails.get(i).getSubscriptionPeriod().equals(subscriptionPeriod)) {
                return i;
            }
        }
        //if not found return -1
        return -1;
    }

    /**
     * Builds the yearly button text with TextFormatter from two fixed styles; onSuccess passes the
     * plan title and the description as the parts.
     */
    private CharSequence makeActionsText(String... texts) {
        TextFormatter.TextStyle[] styles = {
                new TextFormatter.TextStyle(0, true, 0),
                new TextFormatter.TextStyle(0, false, 0.875f)
        };

        return new TextFormatter()
                .parts(texts)
                .format(styles);
    }

    /**
     * The learn-more label is drawn in the app's primary color.
     */
    private CharSequence makeLearnMoreText() {
        TextFormatter.TextStyle[] styles = {
                new TextFormatter.TextStyle(getActivity().getColor(R.color.primary), false, 0),
        };

        return new TextFormatter()
                .parts(getString(R.string.subscription_options_action_learn_more))
                .format(styles);
    }

    private void makeTerms(TextView target, String introYearlyPrice, String yearlyPrice, String monthlyPrice) {

        // The app config's GA type decides which closing terms resource is appended: "mng" picks
        // the mng wording, anything else the tribune wording.
        boolean isMng = ((AppConfig) ((IMainApp) getActivity().getApplication()).getConfigManager().getAppConfig()).getGaType().equals("mng") ;
        // The resource is formatted with the intro yearly, monthly and yearly prices, in that
        // order.
        String term1 = getResources().getString(R.string.subscription_options_subject_terms_msg, introYearlyPrice, monthlyPrice, yearlyPrice);
        String term2 = isMng ? getResources().getString(R.string.subscription_options_subject_terms_msg_mng) : getResources().getString(R.string.subscription_options_subject_terms_msg_tribune);
        String fullTerm = term1 + term2;

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullTerm);

        // indexOf finds only the first occurrence of each phrase. The end offsets are computed
        // even when a phrase is missing, but they are used only behind the -1 checks below.
        int tribuneTermStartIndex = fullTerm.indexOf(TRIBUNE_TERMS_TEXT);
        int arbitrationTermStartIndex = fullTerm.indexOf(ARBITRATION_TEXT);
        int termStartIndex = fullTerm.indexOf(TERMS_TEXT);

        int arbitrationTermLastIndex = arbitrationTermStartIndex + ARBITRATION_TEXT.length();
        int termLastIndex = termStartIndex + TERMS_TEXT.length();
        int tribuneEndIndex = tribuneTermStartIndex + TRIBUNE_TERMS_TEXT.length();

        if (termStartIndex != -1) {
            spannableStringBuilder.setSpan(setClickableSpan(getResources().getString(R.string.terms_link_mng)), termStartIndex, termLastIndex, 0);
        }

        if (arbitrationTermStartIndex != -1) {
            spannableStringBuilder.setSpan(setClickableSpan(getResources().getString(R.string.arbitration_link_mng)), arbitrationTermStartIndex, arbitrationTermLastIndex, 0);
        }

        if (tribuneTermStartIndex != -1) {
            spannableStringBuilder.setSpan(setClickableSpan(getResources().getString(R.string.terms_link_tribune)), tribuneTermStartIndex, tribuneEndIndex, 0);
        }

        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpans.
        target.setMovementMethod(LinkMovementMethod.getInstance());
        target.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * No arguments bundle is set; all state comes from lifecycle callbacks and the billing
     * response.
     */
    public static BuySubscriptionFragment newInstance() {
        Log.d("BillingTest", "new Instance");
        BuySubscriptionFragment fragment = new BuySubscriptionFragment();
        return fragment;
    }


    /**
     * WebViewActivity reads the URL from the "web_url_param" extra.
     */
    private void openWebView(String link) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("web_url_param", link);
        getActivity().startActivity(intent);
    }

    /**
     * The Context is captured when the span is built and is used on each redraw for the link
     * color. A tap opens the link through openWebViewFor.
     */
    private ClickableSpan setClickableSpan(final String link) {
        final Context c = getContext();
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebViewFor(BuySubscriptionFragment.this, link);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(c.getColor(R.color.link));
            }
        };
    }

    @Override
    public String getFragmentTag() {
        return "buy-subscription-fragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteraction) {
            listener = (FragmentInteraction) context;
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
            if (id == R.id.action_monthly) {
                if (mDetails != null && !mDetails.isEmpty()) {
                    // "P1M" and "P1Y" are the ISO 8601 period codes that SkuDetails reports for
                    // monthly and yearly plans.
                    listener.subsOptionsPurchase(mDetails.get(getOfferIndexBySubscriptionPeriod("P1M")).getSku());
                }
            } else if (id == R.id.action_yearly) {
                if (mDetails != null && !mDetails.isEmpty()) {
                    listener.subsOptionsPurchase(mDetails.get(getOfferIndexBySubscriptionPeriod("P1Y")).getSku());
                }
            } else if (id == R.id.action_learn_more) {
                // Learn more does not depend on loaded details, so it is forwarded without a list
                // check.
                listener.subsOptionsLearnMore();
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog stays up until onSuccess receives a non-null list or onError runs.
        loadingDialogUtil = new LoadingDialogUtil();
        loadingDialogUtil.showLoadingDialog(getActivity());
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_buy_subscription, container, false);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no later callbacks reach an activity that is no longer attached.
        listener = null;
        Log.d("BillingTest", "onDetach called");
    }

    @Override
    public void onError(String error) {
        // Only the dialog is hidden; the offer views keep their layout defaults.
        loadingDialogUtil.hideLoadingDialog();
    }

    @Override
    public void onSuccess(final List<SkuDetails> mList) {

        // The list is stored before the activity check, so it is kept even when the UI update is
        // skipped.
        mDetails = mList;
        if (getActivity() == null) {
            Log.d("BillingTest", "Activity null");
            return;
        }

        // With a null list the loading dialog stays visible and nothing is drawn.
        if (mDetails != null) {
            loadingDialogUtil.hideLoadingDialog();
            // The background thread only posts a Runnable; all view work runs on the Handler's
            // thread.
            Thread th = new Thread() {
                @Override
                public void run() {
                    getHandler(BuySubscriptionFragment.this).post(new Runnable() {
                        @Override
                        public void run() {

                            String title;
                            String desc;
                            // These stay empty when no matching period is in the list, and the
                            // terms and savings text are still built from them.
                            String monthlyPrice = "";
                            String yearlyPrice = "";
                            String yearlyIntroPrice = "";
                            String customPlanTitleResName = "monthly_subscription_custom_title";
                            String customPlanTitleResNameYearly = "yearly_subscription_custom_title";
                            String customPlanDiscountNoticeResNameYearly = "yearly_subscription_terms_full_price_notice_message";
                            if (mDetails.size() > 0) {
                                Log.d("BillingTest", "skuSize: " + mDetails.size());
                                // Each pass rewrites the shared labels, so later entries overwrite
                                // the price, access and cancel messages. Titles for non-monthly
                                // entries use whatever monthlyPrice has been seen so far, so list
                                // order matters: a P1Y entry before P1M gets a title with an empty
                                // price.
                                for (int i = 0; i < mDetails.size(); i++) {

                                    SkuDetails skuDetails = mDetails.get(i);
                                    // optString returns "" for keys the JSON lacks, so missing
                                    // fields compare as unequal instead of failing.
                                    JSONObject jobj = com.main.paywall.util.BillingDataSource.json(skuDetails);

                                    if (jobj.optString("subscriptionPeriod").equals("P1M")) {
                                        monthlyPrice = jobj.optString("price");
                                    }

                                    // getIdentifier returns 0 when the app has no string with that
                                    // name, which selects the default store title and description
                                    // paths below.
                                    int customPlanTitleResId = getResources().getIdentifier(customPlanTitleResName, "string", getContext().getPackageName());
                                    int customPlanTitleResIdYearly = getResources().getIdentifier(customPlanTitleResNameYearly, "string", getContext().getPackageName());
                                    int customPlanDiscountNoticeResYearly = getResources().getIdentifier(customPlanDiscountNoticeResNameYearly, "string", getContext().getPackageName());

                                    jobj.optString("price_currency_code");
                                    // The literal "%s" in the terms resource is replaced with the
                                    // words "local currency" rather than a currency code.
                                    String termsMessage = getString(R.string.subscription_options_terms_msg).replace("%s", "local currency");

                                    priceMessage.setText(termsMessage);

                                    if (customPlanTitleResId != 0) {
                                        title = getString(customPlanTitleResId);
                                        // The custom title gets the monthly price by text
                                        // replacement of "%s".
                                        title = title.replace("%s", monthlyPrice);
                                    } else {
                                        title = jobj.optString("title") + ": " +
                                                monthlyPrice;
                                    }

                                    desc = jobj.optString("description");

                                    // price shown in the "cancel any time" message
                                    String monthlyPriceLabel;
                                    // A monthly entry gets "/month*" on the title and "/month" on
                                    // the price used in the cancel message; other periods get only
                                    // "*".
                                    if (jobj.optString("subscriptionPeriod").equals("P1M")) {
                                        title = StringUtils.appendSuffix(title, "/month*");
                                        monthlyPriceLabel = StringUtils.appendSuffix(monthlyPrice, "/month");
                                    } else {
                                        title = StringUtils.appendSuffix(title, "*");
                                        monthlyPriceLabel = monthlyPrice;
                                    }
                                    Log.d("BillingTest", "title is " + title);

                                    try {
                                        // A non-empty free trial period selects the limited-access
                                        // and cancel-any-time texts; otherwise the plain subscribe
                                        // message is shown. The try block catches formatting
                                        // failures so one bad resource does not stop the loop.
                                        if (!TextUtils.isEmpty(jobj.optString("freeTrialPeriod"))) {

                                            String cancelAnyTimeMessage = getString(R.string.subscription_price_append);


                                            String accessLimitedMessage = getString(R.string.subscription_options_access_limited_msg);

                                            accessMessage.setText(accessLimitedMessage);
                                            // The price is formatted in only when the resource
                                            // contains a placeholder.
                                            tvCancelAnyTime.setText(cancelAnyTimeMessage.contains("%s") ? String.format(cancelAnyTimeMessage, monthlyPriceLabel) : cancelAnyTimeMessage);
                                        } else {
                                            accessMessage.setText(getString(R.string.subscription_options_subscribe_msg));
                                        }
                                    } catch (Exception e) {
                                        Log.e("BillingTestError", "ErrorMSG: " + e.getMessage());
                                        Log.e("BillingTestError", "ErrorCause: " + e.getCause());
                                    }

                                    Log.d("BillingTest", "title is " + title + "desc is " + desc);
                                    if (jobj.optString("subscriptionPeriod").equals("P1M")) {
                                        actionMonthly.setVisibility(View.VISIBLE);
                                        // The store description is shown under the monthly button
                                        // only when no custom monthly title resource exists.
                                        if (customPlanTitleResId == 0) {
                                            actionMonthlyDesc.setText(desc);
                                            actionMonthlyDesc.setVisibility(View.VISIBLE);
                                        }

                                        actionMonthly.setText(title);
                                        Log.d("BillingTest", "Text set to actionMonthly");
                                    } else if (jobj.optString("subscriptionPeriod").equals("P1Y")) {
                                        yearlyPrice = jobj.optString("price");
                                        yearlyIntroPrice = jobj.optString("introductoryPrice");
                                        actionYearly.setVisibility(View.VISIBLE);
                                        // The custom yearly layout needs both custom resources; if
                                        // either is missing, the title and description are
                                        // combined into one styled label.
                                        if (customPlanTitleResIdYearly == 0 || customPlanDiscountNoticeResYearly == 0) {
                                            actionYearly.setText(formatActionsText(BuySubscriptionFragment.this, new String[]{title, desc}));
                                        } else {
                                            try {
                                                secondOfferContainer.setVisibility(View.VISIBLE);
                                                String yearlyTitle = getString(customPlanTitleResIdYearly);
                                                String yearlyDiscountNoticeMessage = getString(customPlanDiscountNoticeResYearly);
                                                actionYearlyFullPriceLabel.setText(yearlyPrice);
                                                // The intro price goes into the yearly title, and
                                                // the full yearly price goes into the strike label
                                                // and the notice message.
                                                actionYearly.setText(yearlyTitle.contains("%s") ? String.format(yearlyTitle, yearlyIntroPrice) : yearlyTitle);
                                                termsPriceNoticeMessage.setText(yearlyDiscountNoticeMessage.contains("%s") ? String.format(yearlyDiscountNoticeMessage, yearlyPrice) : yearlyDiscountNoticeMessage);
                                            } catch (Exception e) {
                                                Log.d("BillingTestError", "ErrorMSG: " + e.getMessage());
                                                Log.d("BillingTestError", "ErrorCause: " + e.getCause());

                                            }
                                        }

                                    }
                                }
                                //set the terms
                                applyTerms(BuySubscriptionFragment.this, termsMessage, yearlyIntroPrice, yearlyPrice, monthlyPrice);
                                // Example: yearly "$40.00" and intro "$30.00" give "25% savings".
                                String savingsPercentage = introYearlySavingsPercent(BuySubscriptionFragment.this, yearlyPrice, yearlyIntroPrice);
                                savingsText.setText(savingsPercentage + "% savings");
                            } else {
                                // Reached only for an empty list; a null list never gets here.
                                Toast.makeText(getActivity(), "No subscriptions available", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            };
            // Nothing waits for the thread; the UI update happens whenever the Handler runs the
            // posted Runnable.
            th.start();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All views are bound before the details request below, so the onSuccess update can find
        // them.
        actionMonthly = (TextView) view.findViewById(R.id.action_monthly);
        actionMonthlyDesc = (TextView) view.findViewById(R.id.action_monthly_desc);
        actionYearly = (TextView) view.findViewById(R.id.action_yearly);
        priceMessage = (TextView) view.findViewById(R.id.price_message);
        termsMessage = (TextView) view.findViewById(R.id.terms_message);
        termsPriceNoticeMessage = (TextView) view.findViewById(R.id.terms_price_notice_message);
        accessMessage = (TextView) view.findViewById(R.id.access_message);
        tvCancelAnyTime = (TextView) view.findViewById(R.id.tv_cancel_any_time);
        actionYearlyFullPriceLabel = (TextView) view.findViewById(R.id.action_yearly_full_price);
        secondOfferContainer = (ConstraintLayout) view.findViewById(R.id.secondOfferContainer);
        savingsText = (TextView) view.findViewById(R.id.savings_price_text);

        TextView actionLearnMore = (TextView) view.findViewById(R.id.action_learn_more);
        actionLearnMore.setText(makeLearnMoreText());


        actionMonthly.setOnClickListener(this);
        actionYearly.setOnClickListener(this);
        actionLearnMore.setOnClickListener(this);

        // Called last so the view fields are set before results can arrive. The host must call
        // back onSuccess or onError on this fragment, or the loading dialog stays up.
        listener.subsOptionsGetDetails(this);

    }

    /**
     * The hosting activity implements this to perform purchases, show extra information and load
     * product details.
     */
    public interface FragmentInteraction {
        void subsOptionsPurchase(String planId);

        void subsOptionsLearnMore();

        /**
         * The implementation reports results to the given listener through onSuccess or onError.
         */
        void subsOptionsGetDetails(IapResponseListener listener);
    }
}
