/*
 * Hosts the settings screens: on creation it shows the activity_settings layout with a titled
 * toolbar and opens BaseSettingsFragment as the first screen. The fragments call back through
 * FragmentInteraction to open further screens, refresh sync settings or show dialogs. Purchase
 * results from the billing base start ThankYouActivity. Dialog buttons come back through
 * onDialogAction, which compares the result code with string resources to choose between going to
 * login and closing.
 */
package com.selrator.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.main.paywall.ui.BillingBaseActivity;
import com.main.paywall.ui.LoginActivity;
import com.main.paywall.ui.ThankYouActivity;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.GenericDialogFragment;
import com.selrator.notifications.AlertTopicsFragment;
import com.selrator.sync.SyncSettings;

public class BaseSettingsActivity extends BillingBaseActivity
		implements BaseSettingsFragment.FragmentInteraction, GenericDialogFragment.Interaction {

	public enum SubsLoginStates {
		SUBS_BEFORE_LOGIN,
		SUBS_AFTER_LOGIN
	}

	/**
	 * The root screen is opened with false, and every screen opened later from a callback is
	 * opened with true.
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		initToolbar(getString(R.string.settings_title));

		openFragment(new BaseSettingsFragment(), false);
	}

	/**
	 * Only the exact action "prefBuySubscription" opens the purchase fragment; a null or any other
	 * action does nothing.
	 */
	@Override
	public final void onBuySubscription(String action) {
		Log.d("BillingTest", "new Instance");
		if (action != null && action.equals("prefBuySubscription")) {
			openFragment(buySubscriptionFragment(), true);
		}
	}

	@Override
	public final void setWaitScreen(boolean flag) {
			openProgressDialogFragment(flag);

	}

	/**
	 * Unlike updateUIWithThankYou, this passes 2 and leaves the settings activity open beneath
	 * ThankYouActivity.
	 */
	@Override
	public final void updateUIPromptingLoginPostPurchase() {
		Log.d("thankyouScreenCheck", "BaseSettingsActivity- updateUIPromptingLoginPostPurchase");
		startActivity(ThankYouActivity.getLauncherIntent(this, 2, true, null));
	}

	@Override
	public final void updateUIWithThankYou() {
		Log.d("thankyouScreenCheck", "BaseSettingsActivity- updateUIWithThankYou");
		startActivity(ThankYouActivity.getLauncherIntent(this, 1, true, null));
		finish();
	}

	@Override
	public final void onSettingToggled(boolean enabled) {
		// the sync reads the toggled setting again
		SyncSettings.refresh();
	}

	@Override
	public final void onOfflinePreferencesRequested() {
		openFragment(new SettingsOfflineFragment(), true);
	}

	@Override
	public final void onUrlOpened(String url) {
		openConfirmationDialogFragment(null, url, getString(R.string.thankq_ok), null);
	}

	@Override
	public final int getFragmentContainerViewId() {
		return R.id.fragment_container;
	}

	@Override
	public final void alert(String title) {
		openConfirmationDialogFragment("Alert", title, "OK", null);
	}

	@Override
	public final void complain(String title) {
		openConfirmationDialogFragment("Error", title, "OK", null);
	}

	@Override
	public final void onEditAlertSettings() {
		openFragment(new AlertTopicsFragment(), true);
	}

	/**
	 * A null or empty result code does nothing. With which 0, the login text starts LoginActivity
	 * and closes this activity, and the cancel text only closes it. With which 1, only the
	 * thankq_ok text, the same label onUrlOpened gives its dialog, closes it.
	 */
	@Override
	public final void onDialogAction(int which, String resultCode) {
		if (!TextUtils.isEmpty(resultCode)) {
			if (which == 0) {
				if (resultCode.equals(getString(R.string.thankq_login))) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else if (resultCode.equals(getString(R.string.thankq_cancel))) {
					finish();
				}
			} else if (which == 1) {
				if (resultCode.equals(getString(R.string.thankq_ok))) {
					finish();
				}
			}
		}
	}


}
