/*
 * Builds a settings screen from the app's configured Setting list, creating one preference per
 * setting and recursing into category children. Clicks go to onPreferenceClick, which opens
 * dialogs, handles login or logout, starts a background sync, or forwards requests to the host's
 * FragmentInteraction. Every resume refreshes the account and subscription rows from
 * PaywallHelper. The "download now" row is added or removed to match the offline-reading switch. A
 * subscription kept in `subscription` updates its progress, and onDestroy cancels it.
 */
package com.selrator.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat
import com.main.paywall.PaywallHelper
import com.main.paywall.database.model.User
import com.main.paywall.ui.LoginActivity
import com.main.paywall.util.Common
import com.sollario.psreadersdk.activity.archive.ActionRunnable
import com.sollario.psreadersdk.activity.bookmarks.LogoutConfirmListener
import com.sollario.psreadersdkcontainer.ui.fragment.publication.CallbackWrapper
import com.sollario.reader_sdk.fragment.page.edition.pdf.DelayedTaskRunnable
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.IMainApp
import com.selrator.ReachabilityUtil
import com.selrator.config.Setting
import com.selrator.sync.SyncSettings
import com.selrator.sync.SyncerProvider
import com.evrerel.android.commons.util.DeviceUtils
import com.evrerel.text.FontSizeDialog
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.concurrent.atomic.AtomicInteger

@Suppress("unused")
open class BaseSettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener, FontSizeDialog.OnFontSizeChangedListener {
	private var fontSizeDialog: FontSizeDialog? = null
	private var subscription: Subscription? = null
	/**
	 * Counts taps on the version row. It is shared with delayedTask.
	 */
	val clickCount = AtomicInteger()
	private fun resolveString(attrValue: String): String {
		var attrValue = attrValue
		if (attrValue.contains("@string")) {
			attrValue = getString(resources.getIdentifier(attrValue, "string", activity?.getPackageName()))
		}
		return attrValue
	}

	protected lateinit var mPreferenceScreen: PreferenceScreen
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 */
	private val handler = Handler()

	/**
	 * For a Facebook login, a display name that is null, empty or the text "null" gives "Signed in
	 * via Facebook". Otherwise it gives "Name (via Facebook)".
	 */
	private fun updateAccountPreferences() {
		val paywallHelper = PaywallHelper.getInstance()
		var summary: String? = ""
		findPreference<Preference>("prefLogin")?.let {
			if (paywallHelper.isUserLoggedIn) {
				it.title = "Click to log out"
				summary = paywallHelper.getLoggedInUser().displayName
				if (paywallHelper.isFacebookLogin) {
					if (summary == null || summary == "" || summary == "null") {
						summary = "Signed in via Facebook"
					} else {
						summary = "$summary (via Facebook)"
					}
				}
				it.summary = summary
			} else {
				it.title = "Log in or Create Account"
				it.summary = ""
			}
		}

		var title: String? = ""
		val premiumUser: Boolean = paywallHelper.isPremiumUser
		findPreference<Preference>("prefBuySubscription")?.let {
			it.setEnabled(!premiumUser)
		}

		var subType: String? = ""

		if (premiumUser) {
			var provider: String?
			val user: User? = paywallHelper.loggedInUser
			// Only an all_access user's provider counts. Any other user falls through to the
			// device-subscription check.
			provider = if (user != null && "all_access" == user.accessLevel) {
				user.subscriptionProvider
			} else {
				""
			}

			// A premium user with no provider and no device subscription keeps title and summary
			// as empty strings.
			if (TextUtils.isEmpty(provider)) {
				if (paywallHelper.hasActiveDeviceSubscription()) {
					title = "GOOGLE"
					subType = Common.AUTHORIZATION_MESSAGES["GOOGLE"]
				}
			} else {
				// A provider missing from AUTHORIZATION_MESSAGES yields a null title. The null
				// checks below then leave the row's existing title unchanged.
				title = Common.AUTHORIZATION_MESSAGES[provider!!.uppercase()]
			}
		} else {
			title = "No Active Subscription"
			subType = ""
		}

		findPreference<Preference>("prefSubscriptionType")?.let {
			if(title != null) {
				it.title = title
			}
			if(subType != null) {
				it.summary = subType
			}
		}
	}

	protected lateinit var listener: FragmentInteraction

	private val delayedTask = DelayedTaskRunnable(this, 17)

	/**
	 * Each onAttach overload sets listener only when the host implements FragmentInteraction.
	 * Otherwise any later use of the lateinit field throws.
	 */
	override fun onAttach(activity: Activity) {
		super.onAttach(activity)
		if (activity is FragmentInteraction) {
			listener = activity
		}
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		if (context is FragmentInteraction) {
			listener = context
		}
	}

	/**
	 * Cancels the download-progress subscription so updates stop once the fragment is destroyed.
	 */
	override fun onDestroy() {
		subscription?.let {
			if (!it.isUnsubscribed) {
				subscription!!.unsubscribe()
			}
		}
		super.onDestroy()
	}

	/**
	 * Returns null when the activity is missing or finishing, or when the application is not a
	 * UserPreferencesObserver. Otherwise progress events reach a SearchItemListener for the given
	 * row on the main thread.
	 */
	private fun observeDownloadProgress(activity: FragmentActivity?, downloadPreference: WlPreference): Subscription? {
		var subscription: Subscription? = null
		if (activity != null && !activity.isFinishing) {
			val application = activity.applicationContext
			if (application is UserPreferencesObserver) {
				val progressListener = SearchItemListener(activity, this, application, downloadPreference)
				subscription = application.getProgressObservable()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(CallbackWrapper(progressListener, 18))
			}
		}
		return subscription
	}

	/**
	 * The return value reports whether the click was handled. It is false for a null key, the
	 * offline-preferences row and any unknown key, and true for the others.
	 */
	override fun onPreferenceClick(preference: Preference): Boolean {
		val preferenceKey = preference.key
		// Fails fast when no listener has been attached
		listener
		if (preferenceKey == null) return false
		var faved = true
		when (preferenceKey) {
			"prefArticleTextSize" -> {
				// The font-size dialog is created once and reused on later taps.
				if (fontSizeDialog == null) {
					fontSizeDialog = FontSizeDialog(activity, this, 12)
				}
				fontSizeDialog?.show()
			}

			"prefEditAlertSettings" -> listener.onEditAlertSettings()

			"prefOfflineReadingPreferences" -> {
				listener.onOfflinePreferencesRequested()
				faved = false
			}

			"prefVersion" -> {
				// Each tap pushes delayedTask one second further out. Only the tap that brings the
				// counter to exactly 5 shows the device-id dialog, and later taps raise it past 5.
				handler.removeCallbacks(delayedTask)
				handler.postDelayed(delayedTask, 1000)
				if (clickCount.incrementAndGet() == 5) {
					AlertDialog.Builder(activity)
						.setTitle("UserId")
						.setMessage(DeviceUtils.getDeviceId(activity))
						.setPositiveButton(android.R.string.ok, ActionRunnable(7))
						.show()
				}
			}

			"prefDownloadNow" -> {
				val activity = activity
				if (activity != null && !activity.isFinishing) {
					val application = activity.applicationContext
					if (application is SyncerProvider) {
						// Marking the row as in progress first disables it, which blocks repeat
						// taps while the sync runs.
						updateLastSyncSummary(application, preference, true)
						syncNow(application)
					}
				}
			}

			"prefLogin" -> {
				val reachable = ReachabilityUtil.isOnline(activity)
				if (reachable) {
					val paywallHelper = PaywallHelper.getInstance()
					val user: User? = paywallHelper.loggedInUser
					if (user != null) {
						val logoutBuffer = StringBuilder()
						// Trimming drops spaces and control characters. A name of "Ann" gives "log
						// out as Ann ?", and a blank name gives "log out ?".
						if (!user.displayName.trim { it <= ' ' }.isEmpty()) {
							logoutBuffer.append(" as ")
							logoutBuffer.append(user.displayName.trim { it <= ' ' })
						}
						val builder = AlertDialog.Builder(activity)
						builder.setMessage("Are you sure you want to log out$logoutBuffer ?")
							.setCancelable(false)
							.setPositiveButton("yes", LogoutConfirmListener(this, 4))
							.setNegativeButton("no", null)
						val alert = builder.create()
						alert.show()
					} else {
						startActivity(Intent(activity, LoginActivity::class.java))
					}
					faved = true
					listener
				} else {
					Toast.makeText(
						activity?.applicationContext,
						getString(R.string.msg_offline_info),
						Toast.LENGTH_SHORT
					)
						.show()
					faved = true
				}
			}

			"prefBuySubscription" -> {
				listener.onBuySubscription(preferenceKey)
			}

			else -> {
				faved = false
			}
		}
		return faved
	}

	// Runs a sync in the background without observing its result
	private fun syncNow(context: Context) {
		// The sync runs on the io scheduler. The result is never used, and its errors are consumed
		// without being reported here.
		Single.fromCallable { (context as SyncerProvider).syncer.syncNow() }
			.subscribeOn(Schedulers.io())
			.subscribe({ }, { })
	}

	override fun setFontScale(i: Int) {

	}

	/**
	 * Refreshing on every resume shows account changes made in LoginActivity once the user
	 * returns.
	 */
	override fun onResume() {
		super.onResume()
		updateAccountPreferences()
	}

	/**
	 * Passing false removes the row only when both it and the sync category exist. Passing true
	 * builds the row only when it is absent, then replaces any earlier progress subscription with
	 * one bound to the new row.
	 */
	fun updateDownloadNowPreference(add: Boolean) {
		val category: PreferenceCategory? =
			findPreference<Preference>("prefCatSync") as? PreferenceCategory
		val lastSyncPreference = findPreference<Preference>("prefDownloadNow")

		if(!add) {
			if (lastSyncPreference != null && category != null) {
				category.removePreference(lastSyncPreference)
				return
			}
		} else if(lastSyncPreference == null) {
			val lastSyncData = Setting(
				"prefDownloadNow",
				settingsType = Setting.Type.PREFERENCE,
				title = getString(R.string.pref_download_now)
			)

			val lastSync = WlPreference(
				activity,
				lastSyncData
			)
			lastSync.onPreferenceClickListener = this
			category?.addPreference(lastSync)
			subscription?.apply {
				if (!isUnsubscribed) unsubscribe()
			}

			subscription = observeDownloadProgress(
				activity,
				lastSync
			)
		}
	}

	/**
	 * An absent LAST_DOWNLOADED_TIME is read as -1, which shows "Last Downloaded: never" and
	 * re-enables the row. While a sync is running, the summary is a red "Download in progress" and
	 * the row is disabled. It throws if the fragment has no activity.
	 */
	fun updateLastSyncSummary(context: Context, preference: Preference, syncInProgress: Boolean) {
		SyncSettings.getInstance()
		val sharedPreferences =
			activity!!.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE)
		val downloadPending = sharedPreferences.getLong("LAST_DOWNLOADED_TIME", -1L)
		if (!syncInProgress) {
			preference.summary = "Last Downloaded: ${
				if (downloadPending != -1L) dateFormat.format(
					downloadPending
				) else "never"}"
			preference.setEnabled(true)
		} else {
			val downloadString: CharSequence = "Download in progress"
			val ss = SpannableString(downloadString)
			// The color span covers the whole string, from index 0 to its length.
			ss.setSpan(
				ForegroundColorSpan(context.getColor(R.color.tgam_red)), 0, ss.length,
				0
			)
			preference.summary = ss
			preference.setEnabled(false)
		}
	}

	/**
	 * mPreferenceScreen must be installed before addSetting runs, because top-level settings are
	 * added to it. The download-now row is then matched to the offline switch's saved state.
	 */
	override fun onCreatePreferences(savedInstanceState: android.os.Bundle?, rootKey: String?) {
		val app = (requireActivity().getApplication() as IMainApp)
		val config = app.configManager
		val settingsConfig = config.settingsConfig
		val settings = settingsConfig.settings as List<Setting>
		val a = requireActivity().obtainStyledAttributes(R.style.PreferenceStyle, com.selrator.maincontroller.R.styleable.PreferenceAppearance)
		a.getResourceId(31, R.style.PreferenceStyle)
		a.getResourceId(32, R.style.PreferenceStyle)
		a.getResourceId(30, R.style.PreferenceStyle)
		a.recycle()
		mPreferenceScreen = preferenceManager.createPreferenceScreen(requireActivity())
		preferenceScreen = mPreferenceScreen
		val tv = TypedValue()
		activity!!.theme.resolveAttribute(R.attr.preferenceTheme, tv, true)
		for (setting in settings) {
			addSetting(setting, null)
		}

		val download: SwitchPreferenceCompat? = findPreference<SwitchPreferenceCompat>("prefEnableOfflineReading")
		if (download != null) {
			updateDownloadNowPreference(download.isChecked)
		}
	}

	/**
	 * A category is added to its parent before its children are added, so it already belongs to
	 * the screen's hierarchy. Only CATEGORY settings take children, because other preference types
	 * fail the PreferenceCategory check.
	 */
	private fun addSetting(setting: Setting, parent: PreferenceCategory?) {
		var preference: Preference
		when (setting.settingsType) {
			Setting.Type.CATEGORY -> {
				preference = WlPreferenceCategory(
					activity, setting
				)
			}

			Setting.Type.PREFERENCE -> {
				preference = WlPreference(
					activity, setting
				)
				preference.onPreferenceClickListener = this
				// A download-now row from the configuration gets its own progress subscription,
				// just like one added by updateDownloadNowPreference.
				if (setting.key == "prefDownloadNow") {
					subscription = observeDownloadProgress(
						activity,
						preference
					)
				}
			}

			Setting.Type.SWITCH -> {
				preference = WlSwitchPreference(
					activity, setting
				)
				preference.widgetLayoutResource = R.layout.switch_compat
				preference.onPreferenceChangeListener = CallbackWrapper(this, 19)
			}

			Setting.Type.WEB -> {
				preference = WlPreference(activity, setting)
				preference.onPreferenceClickListener = SettingActionListener(this, setting, 0)
			}

			Setting.Type.MAIL -> {
				preference = WlPreference(activity, setting)
				preference.onPreferenceClickListener = SettingActionListener(this, setting, 1)
			}

			// A divider is a plain preference drawn with the category-divider layout.
			Setting.Type.DIVIDER -> {
				preference = WlPreference(activity, setting)
				preference.layoutResource = R.layout.preference_category_divider
			}
		}
		if (parent != null) {
			parent.addPreference(preference)
		} else {
			mPreferenceScreen.addPreference(preference)
		}
		if (preference is PreferenceCategory
			&& setting.children != null
		) {
			for (child in setting.children) {
				addSetting(child, preference)
			}
		}
	}

	/**
	 * Host callbacks. The click handler here uses onEditAlertSettings,
	 * onOfflinePreferencesRequested and onBuySubscription.
	 */
	interface FragmentInteraction {
		fun onSettingToggled(enabled: Boolean)
		fun onEditAlertSettings()
		fun onOfflinePreferencesRequested()
		fun onBuySubscription(preferenceKey: String)
		fun onUrlOpened(url: String)
	}

	companion object {
		/**
		 * The pattern gives weekday, month, day, time, zone and year in the default locale. One
		 * instance is shared by every fragment.
		 */
		private val dateFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy")
	}
}
