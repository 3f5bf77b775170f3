/*
 * Builds the app's settings screen from a preference XML resource and keeps it in step with
 * config, login and subscription state. onCreate inflates the screen and prunes sections that
 * config turns off (sync, paywall, link account), while onResume calls refreshPreferences to add
 * or remove account, subscription and Do Not Sell entries each time the screen is shown. Taps go
 * through onPreferenceTreeClick, which dispatches on the preference key, opens web pages, dialogs
 * or activities, and logs one "Settings" analytics event per handled tap. attachedContext is set
 * in onAttach(Context) and must be set before any method that reads it; consentRequired is set in
 * onCreate and read later by refreshPreferences and the tap handler.
 */
package com.dorbeza.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.preference.PreferenceScreen
import android.preference.SwitchPreference
import android.preference.TwoStatePreference
import android.provider.Settings
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.auth0.android.Auth0
import com.auth0.android.provider.WebAuthProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dorbeza.activities.LatArticlesActivity
import com.dorbeza.activities.LatGalleryActivity
import com.dorbeza.settings.ConsentHelper
import com.dorbeza.settings.loadConsentScreen
import com.dorbeza.widgets.sendUpdateBroadcast
import com.main.paywall.PaywallHelper
import com.main.paywall.database.DataHelper
import com.main.paywall.database.model.User
import com.main.paywall.model.EntitlementLevel
import com.main.paywall.model.SubscriptionSourceType
import com.main.paywall.ui.LoginActivity
import com.main.paywall.util.NavigaHelper
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.IMainApp
import com.selrator.articles.ArticlesActivity
import com.selrator.config.AppConfig
import com.selrator.config.DefaultConfigManager
import com.selrator.settings.UserPreferencesObserver
import com.selrator.settings.WlPreferenceV1
import com.selrator.sync.SyncSettings
import com.selrator.sync.SyncerProvider
import com.selrator.webview.WebViewActivity
import com.ixtania.android_google_analytics.AnalyticsUtils
import com.evrerel.android.commons.util.DeviceUtils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.internal.operators.SingleFromCallable
import rx.schedulers.Schedulers

class SettingsFragment : PreferenceFragment() {

  companion object {
    /**
     * Formats the LAST_DOWNLOADED_TIME millis in updateDownloadSummary; day and month names follow
     * the device default locale at class load.
     */
    val dateFormat: SimpleDateFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.getDefault())
  }

  /**
   * Assigned only in onAttach(Context); reading it before attach throws
   * UninitializedPropertyAccessException.
   */
  lateinit var attachedContext: Context

  /**
   * The host activity when it implements FragmentInteraction, cleared in onDetach; logOutUser
   * dereferences it with !!, so it needs an attached host that implements the interface.
   */
  var listener: FragmentInteraction? = null
  /**
   * Kept so onDestroy can unsubscribe from the user-preference stream; stays null when onCreate
   * could not subscribe.
   */
  var subscription: Subscription? = null
  /**
   * Built once in onCreate and opened when "prefManagePrintDigitalSubscription" is tapped.
   */
  lateinit var accountUrl: String
  var analyticsUtils: AnalyticsUtils? = null
  var consentHelper: ConsentHelper? = null
  /**
   * Copied from the consent config's isConsentEnabled in onCreate and stays false when there is no
   * consent config; it decides whether Do Not Sell is listed and whether tapping it opens the
   * consent screen or a web page.
   */
  var consentRequired: Boolean = false

  /**
   * Current page of the delete-account confirmation sheet: reset to 0 when the sheet opens, values
   * 0 to 3 advance the text, 4 performs the deletion.
   */
  var deleteStep = 0


  enum class EmailType {
    CONTACT_US,
    LOGIN_HELP
  }
  /**
   * Host callbacks; setWaitScreen(true) and setWaitScreen(false) bracket the whole of logOutUser.
   */
  interface FragmentInteraction {
    fun openOfflineSettings()
    fun setWaitScreen(show: Boolean)
    fun openBuySubscription()
  }


  /**
   * Routes a URL through WebViewActivity under the "web_url_param" extra; the activity is started
   * even when url is null.
   */
  fun openUrl(url: String?) {
    val i = Intent(activity, WebViewActivity::class.java)
    i.putExtra("web_url_param", url)
    attachedContext.startActivity(i)
  }

  fun logOutUser(user: User) {
    // The wait screen goes up before the paywall users are cleared and comes down only after every
    // later step, including the analytics id change.
    listener!!.setWaitScreen(true)
    // Sign out the user and reset the stored entitlement
    PaywallHelper.getInstance().cleanUsers()
    // Resets the stored entitlement to unknown so that the refresh below, which reads
    // EntitlerPrefs, shows the signed-out state.
    attachedContext.getSharedPreferences("EntitlerPrefs", Context.MODE_PRIVATE).edit()
        .putString("entitlementLevel", EntitlementLevel.UNKNOWN_ENTITLEMENT_LEVEL.description)
        .putString("sourceType", SubscriptionSourceType.UNKNOWN.source)
        .apply()
    // Runs before any Auth0 step, so the screen already shows the signed-out entries while the web
    // logout is still starting.
    refreshPreferences()

    // Only users signed in through the Auth0 web view get the web logout, ad-free removal and
    // subscription cleanup; other users skip straight to the analytics id change.
    if (user.singedInThrough == "AUTH0_WEBVIEW") {
      val appConfig = (activity.application as IMainApp).configManager.appConfig as AppConfig
      // The !! throws if the config has no auth0 block, even when isAuth0() would be false.
      val auth0 = appConfig.auth0!!

      if (appConfig.isAuth0()) {
        val account = Auth0(auth0.clientId, auth0.domain)
        val webAuth = WebAuthProvider.logout(account).withScheme(auth0.scheme)
        // WebAuthProvider.start runs the browser logout asynchronously; nothing below waits for
        // Auth0LogoutCallback.
        webAuth.start(getContext(), Auth0LogoutCallback())
      }

      NavigaHelper.getInstance().removeAdFree()

      try {
        val subscription = PaywallHelper.getInstance().billingHelper.cachedSubscription
        // Only a cached subscription signed "NavigaSub" (any case) is wiped and reloaded from the
        // database; a missing cached subscription or signature ends in the NullPointerException
        // caught below.
        if (subscription.signature.equals("NavigaSub", ignoreCase = true)) {
          DataHelper.cleanupSubscriptionInDB()
          DataHelper.readSubscriptionFromDB()
        }
      } catch (e: NullPointerException) {
        e.printStackTrace()
      }
    }

    // After logout the analytics user id becomes an anonymous one
    val anonymousUserId = "anonymous_" + Settings.Secure.getString(attachedContext.contentResolver, Settings.Secure.ANDROID_ID)
    // The id becomes "anonymous_" followed by the device's ANDROID_ID.
    analyticsUtils!!.setUserId(anonymousUserId)
    listener!!.setWaitScreen(false)
  }

  /**
   * Shows or hides the account and subscription entries for the current user state.
   */
  fun refreshPreferences() {

    val paywallHelper = PaywallHelper.getInstance()
    val prefCatSubs = findPreference("prefCatSubscriptions") as PreferenceCategory?
    val prefBuySub = findPreference("prefBuySubscription")
    val prefLogin = findPreference("prefLogin")
    val prefDeleteAccount = findPreference("prefDeleteAccount")
    val prefManageAppSub = findPreference("prefManageAppSubscription")
    val prefManageNewsSub = findPreference("prefManagePrintDigitalSubscription")

    val prefCatHelp = findPreference("prefCatSupport") as PreferenceCategory?

    val configManager = (activity.applicationContext as IMainApp).configManager
    // Both casts assume the app config is com.config.AppConfig, and the !! needs a paywall block.
    val paywallConfig = (configManager.appConfig as com.config.AppConfig).paywall!!
    val isLoginEnabled = (configManager.appConfig as com.config.AppConfig).isLoginEnabled


    // Everything about login and subscriptions is skipped once "prefLogin" is missing, for example
    // after an earlier call removed it because login is disabled.
    if (prefLogin != null) {

      // With login off, the login and reset-password entries and the category holding login are
      // removed; a failure such as a missing entry or a parent of another type is logged and the
      // rest of the refresh goes on.
      if (!isLoginEnabled) {
        try {
          //Removes the Login preference
          val prefLoginToRemove = findPreference("prefLogin")
          val prefResetPasswordToRemove = findPreference("prefResetPassword")

          val parentCategoryOfLoginPreference = prefLoginToRemove.parent as PreferenceCategory
          parentCategoryOfLoginPreference.removePreference(prefLoginToRemove)
          prefResetPasswordToRemove.parent.removePreference(prefResetPasswordToRemove)
          val preferenceScreen: PreferenceScreen? = this.preferenceScreen
          preferenceScreen?.removePreference(parentCategoryOfLoginPreference)
        } catch (e: Exception) {
          Log.e("SettingsFragment", "Disbale Login preference Exception", e)
        }

      }

      val isUserPremium = paywallHelper.isPremiumUser
      val loggedInUser: User? = paywallHelper.loggedInUser

      // Premium users lose "Buy subscription"; for non-premium users it is recreated only when
      // absent and only while the paywall is on.
      if (isUserPremium && prefCatSubs != null && prefBuySub != null) {
        prefCatSubs.removePreference(prefBuySub)
      } else if (!isUserPremium && prefCatSubs != null && prefBuySub == null) {
        val newPreference = WlPreferenceV1(activity, null)
        newPreference.key = "prefBuySubscription"
        newPreference.setTitle(R.string.pref_buy_subscription)

        if (paywallConfig.isTurnedOn) {
          prefCatSubs.addPreference(newPreference)
        }
      }

      // The delete-account entry is only for signed-in users and is removed from the support
      // category, whose !! means that category must exist.
      if (!paywallHelper.isUserLoggedIn && prefDeleteAccount != null) {
        prefCatHelp!!.removePreference(prefDeleteAccount)
      }

      if (paywallHelper.isUserLoggedIn) {
        prefLogin.setTitle("Click to log out")

        // The !! assumes a logged-in user object exists whenever isUserLoggedIn is true.
        var userName: String? = loggedInUser!!.displayName
        if (paywallHelper.isFacebookLogin) {
          // Blank, null and the literal "null" count as no name; the suffixes stack, so a display
          // name "Reader" with both Facebook and Twitter flags becomes "Reader (via Facebook) (via
          // Twitter)".
          userName = if (userName!= null && userName != "" && userName != "null") {
            "$userName (via Facebook)"
          } else {
            "Signed in via Facebook"
          }
        }
        if (paywallHelper.isTwitterLogin) {
          userName = if (userName != null && userName != "" && userName != "null") {
            "$userName (via Twitter)"
          } else {
            "Signed in via Twitter"
          }
        }
        if (paywallHelper.isAuth0Login) {
          userName = if (userName != null && userName != "" && userName != "null") {
            "$userName (via Auth0)"
          } else {
            "Signed in via Auth0"
          }
        }
        // Falls back to the userId only when no provider flag was set and the display name was
        // empty.
        prefLogin.summary = if (TextUtils.isEmpty(userName)) loggedInUser.userId else userName
      } else {
        prefLogin.setTitle(getString(R.string.pref_signin_or_create_account))
        prefLogin.summary = ""
      }

      //Subscription menu entries
      val entitlerPrefs = attachedContext.getSharedPreferences("EntitlerPrefs", Context.MODE_PRIVATE)
      val entitlementLevel: String? = entitlerPrefs.getString("entitlementLevel", EntitlementLevel.UNKNOWN_ENTITLEMENT_LEVEL.description)
      var publicationName: String? = getString(R.string.app_name)
      var subscriptionType: String? = ""

      // While the app name is non-empty, the summary shows the stored entitlement level; with an
      // empty app name the title becomes the unknown-level description and the summary stays
      // empty.
      if (publicationName != null && !publicationName.isEmpty()) {
        subscriptionType = entitlementLevel
      } else {
        publicationName = EntitlementLevel.UNKNOWN_ENTITLEMENT_LEVEL.description
      }
      // App-store subscribers get the PLAY_STORE title and a plan name from the matching SKU;
      // auth0 and paywall blocks must exist here because of the !!.
      if (paywallHelper.isAppSubscription) {
        publicationName = EntitlementLevel.PLAY_STORE.description
        val discountedSubs: MutableList<String> = ArrayList()
        val monthlyOffer = paywallHelper.appConfig.auth0!!.monthlyOffer
        if (monthlyOffer != null) {
          discountedSubs.add(monthlyOffer)
        }
        val validSkus = paywallHelper.appConfig.paywall!!.validSkusForAccess
        for (sku in validSkus) {
          if (paywallHelper.isSkuEqualsTo(sku)) {
            // "monthlysub", or a SKU equal to the auth0 monthly offer other than "annualsub",
            // reads as Monthly; any other matching SKU reads as Annual, and when several match,
            // the last one in validSkus wins.
            subscriptionType = if (sku == "monthlysub" || (sku != "annualsub" && discountedSubs.contains(sku))) {
              "Monthly Subscription"
            } else {
              "Annual Subscription"
            }
          }
        }
      }
      val prefSubscriptionType: Preference? = findPreference("prefSubscriptionType")
      if (prefSubscriptionType != null) {
        if (publicationName != null) {
          prefSubscriptionType.setTitle(publicationName)
        }
        if (subscriptionType != null) {
          prefSubscriptionType.summary = subscriptionType
        }
      }
      // The prefCatSubs !! means the subscriptions category must exist whenever the manage-app
      // entry is found.
      if (!paywallHelper.isAppSubscription && prefManageAppSub != null) {
        prefCatSubs!!.removePreference(prefManageAppSub)
      }
      if (prefManageNewsSub != null && !isUserPremium && prefCatSubs != null) {
        prefCatSubs.removePreference(prefManageNewsSub)
      }
      // Premium users get the manage subscription entries
      if (prefManageAppSub == null && prefManageNewsSub == null && isUserPremium && prefCatSubs != null) {
        val newPreference = WlPreferenceV1(activity, null)
        newPreference.key = "prefManagePrintDigitalSubscription"
        newPreference.setTitle(R.string.manage_print_digital_sub_settings_title)

        prefCatSubs.addPreference(newPreference)

        if (paywallHelper.isAppSubscription) {
          val newAppSubPreference = WlPreferenceV1(activity, null)
          newAppSubPreference.key = "prefManageAppSubscription"
          newAppSubPreference.setTitle(R.string.manage_app_sub_title)

          prefCatSubs.addPreference(newAppSubPreference)
        }
      }
    }

    // DoNotSellMyInfo is shown only when consent mode is on
    var doNotSellTitle: String? = getString(R.string.pref_do_not_sell_my_info)
    var prefDoNotSellMyInfo = findPreference("prefDoNotSellMyInfo")
    try {
      // A title from the consent config overrides the string resource; a missing config or consent
      // block throws NullPointerException and the resource title is kept.
      doNotSellTitle = (((attachedContext.applicationContext as IMainApp).configManager as DefaultConfigManager).appConfig as com.config.AppConfig)
          .consentConfigDataObject!!.doNotSellTitle
    } catch (e: NullPointerException) {
      // keep the default title
    }

    // This cast throws if the about category is missing, and this block runs even when the login
    // block above was skipped.
    val prefCatAbout = findPreference("prefCatAbout") as PreferenceCategory

    // The config title applies only to a newly built entry; an entry already on the screen keeps
    // whatever title it has.
    if (prefDoNotSellMyInfo == null) {
      prefDoNotSellMyInfo = WlPreferenceV1(activity, null)
      prefDoNotSellMyInfo.key = "prefDoNotSellMyInfo"
      prefDoNotSellMyInfo.setTitle(doNotSellTitle)
    }


    // Adds or removes on every refresh so the entry follows consentRequired without duplicates.
    if (consentRequired) {
      prefCatAbout.addPreference(prefDoNotSellMyInfo)
    } else {
      prefCatAbout.removePreference(prefDoNotSellMyInfo)
    }
    // Sent at the end of every refresh, whether or not anything changed.
    getContext().sendUpdateBroadcast()

  }

  override fun onAttach(cntxt: Context) {
    super.onAttach(cntxt)
    // The only assignment of attachedContext.
    attachedContext = cntxt
    if (cntxt is FragmentInteraction) {
      listener = cntxt
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Inflates the full layout first; every step below and in refreshPreferences only prunes or
    // adds to it.
    addPreferencesFromResource(R.xml.settings_preferences)

    analyticsUtils = AnalyticsUtils(context)
    // Every "www" in the app-link domain is replaced, so a www-prefixed domain becomes the
    // myaccount host under https.
    accountUrl = "https://" + getString(R.string.applink_domain).replace("www", "myaccount")

    val downloadPreference = findPreference("prefDownloadNow")
    val activity = activity

    // Subscribes only when the activity is alive and the application implements
    // UserPreferencesObserver; updates arrive on the main thread at DownloadSubscriber together
    // with the "Download now" entry.
    subscription = if (activity != null && !activity.isFinishing && activity.applicationContext is UserPreferencesObserver) {
      val provider  = activity.applicationContext
      (provider as UserPreferencesObserver).observePreferences()
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(DownloadSubscriber(this, provider, downloadPreference))
    } else {
      null
    }

    SyncSettings.getInstance()
    // Both "Download now" and the offline-reading settings start enabled only when the stored
    // offline-reading switch is on; a missing value counts as off.
    val isPref = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("prefOfflineReading", false)

    val aCachedArticlesPref = findPreference("prefDownloadNow")
    aCachedArticlesPref?.isEnabled = isPref

    SyncSettings.getInstance()
    val isPref1 = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("prefOfflineReading", false)
    val catOfflineReadingPreferences = findPreference("prefOfflineReadingPreferences")
    catOfflineReadingPreferences?.isEnabled = isPref1


    val catSync = findPreference("prefCatSync")
    val settingsPreferenceScreen = preferenceScreen
    // The sync category is removed whenever the XML contains it.
    if (catSync != null) {
      settingsPreferenceScreen.removePreference(catSync)
    }
    val consentDataObject = (((activity.applicationContext as IMainApp).configManager as DefaultConfigManager).appConfig as com.config.AppConfig).consentConfigDataObject
    if (consentDataObject != null) {

      // Without a link-account URL the link-account entry is removed, since tapping it would open
      // a null URL.
      if (consentDataObject.linkAccountUrl == null) {
        val linkAccount: Preference? = findPreference("prefLinkAccount")
        if (linkAccount != null) {
          linkAccount.parent.removePreference(linkAccount)
        }
      }

      consentRequired = consentDataObject.isConsentEnabled
      // The helper is created only in consent mode, so consentHelper stays null otherwise and the
      // tap handler only uses it when consentRequired is true.
      if (consentRequired) {
        consentHelper = ConsentHelper(context)
        consentHelper!!.initAnalytics(context)
      }
    }

    // With the paywall off, "Buy subscription" goes, its category is renamed "Account", the
    // subscription-type category goes, and FAQ and link account leave the about section.
    if (!((activity.applicationContext as IMainApp).configManager.appConfig as com.config.AppConfig).paywall!!.isTurnedOn) {
      val paywallCat = findPreference("prefCatSubscriptions") as PreferenceCategory
      paywallCat.removePreference(findPreference("prefBuySubscription"))
      paywallCat.title = "Account"
      val subTypeCat = findPreference("prefCatSubscriptionType") as PreferenceCategory?
      val prefScreen = preferenceScreen
      prefScreen.removePreference(subTypeCat)
      val aboutCat = findPreference("prefCatAbout") as PreferenceCategory
      val faq = findPreference("prefFAQ")
      val accounrLink = findPreference("prefLinkAccount")
      if (faq != null) aboutCat.removePreference(faq)
      if (accounrLink != null) aboutCat.removePreference(accounrLink)
    }
  }

  override fun onDestroy() {
    // Stops preference updates from reaching DownloadSubscriber after the fragment is gone.
    if (subscription != null && !subscription!!.isUnsubscribed) {
      subscription!!.unsubscribe()
    }

    super.onDestroy()
  }

  override fun onDetach() {
    super.onDetach()
    listener = null
  }

  /**
   * Returns true for every known key, and for a null key, so the framework does no default
   * handling; unknown keys return false.
   */
  override fun onPreferenceTreeClick(preferenceScreen: PreferenceScreen, preference: Preference): Boolean {
    // May be null; branches that use it with !! throw when the app has no consent config.
    val consentConfig = (((activity.applicationContext as IMainApp).configManager as DefaultConfigManager).appConfig as com.config.AppConfig).consentConfigDataObject
    val key = preference.key
    var handled = true
    var analyticEvent = ""

    if (key != null) {
      when (key) {
        "prefLoginFaq" -> {
          val loginFaqUrl = consentConfig!!.loginFaqUrl
          if (loginFaqUrl != null) openUrl(loginFaqUrl)
          analyticEvent = "LoginFAQs"
        }
        "prefLogin" -> {
          // A signed-in user gets a confirmation dialog whose positive button hands the user to
          // LogoutClickListener; a signed-out user goes to LoginActivity.
          val user: User? = PaywallHelper.getInstance().loggedInUser
          if (user != null) {
            var name = ""
            if (!TextUtils.isEmpty(user.displayName)) {
              // Trims leading and trailing characters up to space, so a display name " Reader "
              // gives "Are you sure you want to log out as Reader ?".
              name = " as " + user.displayName.trim { it <= ' ' }
            }
            val alertDialog = AlertDialog.Builder(activity, R.style.CustomAlertDialogTheme)
            alertDialog.setMessage("Are you sure you want to log out" + name + " ?")
            alertDialog.setCancelable(false)
            alertDialog.setPositiveButton("yes", LogoutClickListener(this, user))
            alertDialog.setNegativeButton("no",null)

            val dialog = alertDialog.create()
            dialog.show()

            // Buttons are recolored after show(), since the dialog's buttons are fetched from the
            // dialog that show() displayed.
            val color = context.getColor(R.color.streamm_label)
            val colorStateList = ColorStateList.valueOf(color)

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorStateList)
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(colorStateList)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colorStateList)
          } else {
            val i = Intent(activity, LoginActivity::class.java)
            startActivity(i)
          }

          analyticEvent = "Login"
        }
        "prefLinkAccount" -> {
          openUrl(consentConfig!!.linkAccountUrl)
          analyticEvent = "LinkAccount"
        }
        "prefOfflineReading" -> {
          // The switch state read here is used to enable both "Download now" and the offline
          // settings, matching what onCreate does with the stored value.
          val checkbox: TwoStatePreference = preference as SwitchPreference
          val isActive = checkbox.isChecked
          val aCachedArticlesPref = findPreference("prefDownloadNow")
          aCachedArticlesPref?.isEnabled = isActive

          val isOfflineReadingActive = checkbox.isChecked
          val offlineReadingPrefs = findPreference("prefOfflineReadingPreferences")
          offlineReadingPrefs?.isEnabled = isOfflineReadingActive

          analyticEvent = "OfflineMode"
        }
        "prefDoNotSellMyInfo" -> {
          // Re-reads the consent config through attachedContext; the key check below always holds
          // inside this branch.
          val consentConfig = (((attachedContext.applicationContext as IMainApp).configManager as DefaultConfigManager).appConfig as com.config.AppConfig).consentConfigDataObject
          if (preference.key == "prefDoNotSellMyInfo") {
            var url: String?
            try {
              // A missing consent config gives a NullPointerException, and both the URL and title
              // fall back to string resources.
              url = consentConfig!!.doNotSellUrl
            } catch (e: NullPointerException) {
              url = getString(R.string.pref_do_not_sell_my_info_url)
            }
            var doNotSellMyInfoTitle: String?
            try {
              doNotSellMyInfoTitle = consentConfig!!.doNotSellTitle
            } catch (e: java.lang.NullPointerException) {
              doNotSellMyInfoTitle = getString(R.string.pref_do_not_sell_my_info)
            }
            // Consent mode shows the consent screen; otherwise the URL opens in ArticlesActivity
            // as a one-item list with the title, not full screen.
            if (consentRequired) {
              consentHelper!!.loadConsentScreen(activity)
            } else {
              val urls: MutableList<String> = ArrayList(1)
              urls.add(url)
              val contextActivity = activity
              val launchFullscreen: Boolean = java.lang.Boolean.FALSE
              activity.startActivity(ArticlesActivity.createIntent(contextActivity,
                  LatArticlesActivity::class.java,
                  LatGalleryActivity::class.java,
                  url,
                  urls,
                  doNotSellMyInfoTitle,
                  null,
                  launchFullscreen))
            }
          }
          analyticEvent = "DoNotSellMyInfo"
        }
        "prefManageAppSubscription" -> {
          // A bottom sheet, fully expanded with collapse skipped, offers to open the store's
          // subscription page.
          val bottomSheetDialog = BottomSheetDialog(attachedContext, R.style.BottomSheetDialogTheme)
          val dialogView = LayoutInflater.from(attachedContext.applicationContext)
              .inflate(R.layout.manage_app_sub_bottom_sheet_layout, activity.findViewById<ViewGroup>(R.id.fragment_container), false)
          val openPlayStoreButton = dialogView.findViewById<Button>(R.id.open_play_store_button)
          val cancelButton = dialogView.findViewById<Button>(R.id.cancel_button)
          cancelButton.setOnClickListener(CancelListener(bottomSheetDialog))
          openPlayStoreButton.setOnClickListener(View.OnClickListener {
            val linkUrl = getString(R.string.manage_app_sub_google_play_store_subscriptions_deep_link)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(linkUrl)
            // Restricting the intent to the store package means resolveActivity is null when that
            // app is absent, which leads to the toast.
            intent.setPackage(getString(R.string.manage_app_sub_google_plays_store_package))

            if (intent.resolveActivity(activity.packageManager) != null) {
              startActivity(intent)
            } else {
              val errorMessage = getString(R.string.manage_app_sub_no_play_store_found_error_message)
              Toast.makeText(attachedContext, errorMessage, Toast.LENGTH_SHORT).show()
            }
          })
          val behavior = bottomSheetDialog.behavior
          behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
          behavior.skipCollapsed = true
          bottomSheetDialog.setContentView(dialogView)
          bottomSheetDialog.show()
          analyticEvent = "ManageSubscription"
        }
        "prefLoginHelp" -> {
          // Opens an email chooser whose body lists app, device and account details for support.
          val emailIntent = Intent(Intent.ACTION_SENDTO)
          emailIntent.type = "plain/text"
          val activity = activity
          var appVersion = ""
          try {
            val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            appVersion = packageInfo.versionName + " (" + packageInfo.versionCode + ")"
          } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
          }
          val paywallHelper = PaywallHelper.getInstance()
          // Subscription status is "Premium" for premium users, otherwise "Subscriber" or
          // "non-subscriber" by the billing helper's active subscription.
          val userName: String = if (paywallHelper.billingHelper.isSubscriptionActive) {
            "Subscriber"
          } else {
            "non-subscriber"
          }
          val subscriptionType = if (paywallHelper.isPremiumUser) {
            "Premium"
          } else {
            userName
          }
          val sb = StringBuilder()
          sb.append("App version: ").append(appVersion)
          sb.append("\nPublication: ").append(getString(R.string.app_name))
          sb.append("\nPlatform: ").append("Android")
          sb.append("\nOS version: ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")")
          sb.append("\nDevice Type: ").append(if (activity.resources.getBoolean(R.bool.is_phone)) "phone" else "tablet")
          sb.append("\nDevice Model: ").append(Build.MODEL)
          sb.append("\nDevice Brand: ").append(Build.MANUFACTURER)
          sb.append("\nSubscription Status: ").append(subscriptionType)
          sb.append("\nSign-in Status: ").append(if (paywallHelper.isUserLoggedIn) "signed-in" else "signed-out")
          sb.append("\nCrashlytics UserID: ").append(DeviceUtils.getDeviceId(activity))
          sb.append("\n\n")
          val appInfo = sb.toString()
          // The body is joined with "&body=" without encoding, so loginHelpEmailUri must already
          // contain a query; a missing consent config throws here.
          val uri = Uri.parse(consentConfig!!.loginHelpEmailUri + "&body=" + appInfo)
          emailIntent.data = uri
          attachedContext.startActivity(Intent.createChooser(emailIntent, "Send an email using..."))
          analyticEvent = "GetLoginHelp"
        }
        "prefFAQ" -> {
          openUrl(consentConfig!!.faqUrl)
          analyticEvent = "FAQs"
        }
        "prefPrivacyAndTerms" -> {
          openUrl(getString(R.string.pref_privacy_and_terms_url))
          analyticEvent = "PrivacyPolicy"
        }
        "prefDeleteAccount" -> {
          val bottomSheetDialog = BottomSheetDialog(attachedContext, R.style.BottomSheetDialogTheme)
          val dialogView = LayoutInflater.from(attachedContext.applicationContext).inflate(R.layout.bottom_sheet_delete_account,
              activity.findViewById<ViewGroup>(R.id.fragment_container), false)


          // Reopening the sheet always restarts at the first confirmation page.
          deleteStep = 0

          val deleteButton = dialogView.findViewById<Button>(R.id.confirm_delete_account_button)
          val cancelButton = dialogView.findViewById<Button>(R.id.cancel_delete_account)
          val subTitle = dialogView.findViewById<TextView>(R.id.subtitle_delete_account)
          val title = dialogView.findViewById<TextView>(R.id.title_delete_account)




          cancelButton.setOnClickListener(DismissListener(bottomSheetDialog))


          // Each tap shows the next confirmation text; the last one deletes the account
          deleteButton.setOnClickListener(object : View.OnClickListener {
            val titleView = title
            val subtitleView = subTitle
            val dialog = bottomSheetDialog
            val fragment = this@SettingsFragment
            override fun onClick(v: View?) {

              // Taps one to four show texts 2 to 5; the fifth tap dismisses the sheet and, if a
              // user is signed in, logs out and opens the deletion URL; with no user it only
              // dismisses.
              when (deleteStep) {
                0 -> {
                  titleView.setText(fragment.getString(R.string.delete_account_title_2))
                  subtitleView.setText(fragment.getString(R.string.delete_account_subtitle_2))
                  deleteStep ++
                }
                1 -> {
                  titleView.setText(fragment.getString(R.string.delete_account_title_3))
                  subtitleView.setText(fragment.getString(R.string.delete_account_subtitle_3))
                  deleteStep ++
                }
                2 -> {
                  titleView.setText(fragment.getString(R.string.delete_account_title_4))
                  subtitleView.setText(fragment.getString(R.string.delete_account_subtitle_4))
                  deleteStep ++
                }
                3 -> {
                  titleView.setText(fragment.getString(R.string.delete_account_title_5))
                  subtitleView.setText(fragment.getString(R.string.delete_account_subtitle_5))
                  deleteStep ++
                }
                4 -> {
                  dialog.dismiss()
                  val user: User? = PaywallHelper.getInstance().loggedInUser
                  if (user != null) {
                    // Logout runs before the deletion page opens, using the user read just before
                    // it.
                    fragment.logOutUser(user)
                    val accountDeleteUrl = (((fragment.attachedContext.applicationContext as IMainApp).configManager as DefaultConfigManager).appConfig as com.config.AppConfig).accountDeletionUrl
                    fragment.openUrl(accountDeleteUrl)
                  }
                }
              }
            }
          })

          bottomSheetDialog.setContentView(dialogView)
          bottomSheetDialog.show()
          analyticEvent = "DeleteAccount"
        }
        "prefDownloadNow" -> {
          // Disable the "Download now" preference while downloading.
          val activity = activity
          // Needs a live activity and an application that implements SyncerProvider; otherwise the
          // tap only logs analytics.
          if (activity != null && !activity.isFinishing) {
            val context = activity.applicationContext
            if (context is SyncerProvider) {
              // Marks the entry as downloading and disables it before the task starts.
              updateDownloadSummary(context, preference, true)
              val task = Single.create(SingleFromCallable(DownloadCallable(context)))
              // Runs the download on the io scheduler with empty success and error handlers, so a
              // failure is dropped here.
              task.subscribeOn(Schedulers.io()).subscribe({ }, { })
            }
          }
          analyticEvent = "DownloadNow"
        }
        "prefContactUs" -> {
          val contactUsUrl = consentConfig!!.contactUsUrl
          if (contactUsUrl != null) openUrl(contactUsUrl)
          analyticEvent = "ContactUs"
        }
        "prefResetPassword" -> {
          val resetPasswordUrl = consentConfig!!.resetPasswordUrl
          if (resetPasswordUrl != null) openUrl(resetPasswordUrl)
          analyticEvent = "ResetPassword"
        }
        "prefManagePrintDigitalSubscription" -> {
          openUrl(accountUrl)
          analyticEvent = "ManagePrintSubscription"
        }
        "prefOfflineReadingPreferences" -> {
          // Without a host listener the tap does nothing but log analytics.
          if (listener != null) {
            listener!!.openOfflineSettings()
          }
          analyticEvent = "OfflinePreferences"
        }
        "prefBuySubscription" -> {
          listener?.openBuySubscription()
          analyticEvent = "BuySubscription"
        }
        "prefTermsOfService" -> {
          openUrl(getString(R.string.pref_terms_of_service_url))
          analyticEvent = "TermsAndConditions"
        }
        else -> handled = false
      }
    }
    // Logs under category "Settings" with the event plus "Tap", for example "LoginTap"; unknown
    // keys log nothing.
    if (!analyticEvent.isEmpty()) {
      analyticsUtils!!.trackEvent(
          "Settings",
          analyticEvent + "Tap")
    }
    return handled
  }


  override fun onResume() {
    super.onResume()
    // Re-syncs entries each time the screen returns, for example after sign-in in LoginActivity or
    // after logout.
    refreshPreferences()
  }

  override fun onAttach(activity: Activity) {
    // Also sets listener from the host; unlike onAttach(Context), it does not set attachedContext.
    super.onAttach(activity)
    if (activity is FragmentInteraction) {
      listener = activity
    }
  }

  /** Sets the preference summary appropriately
   */

  fun updateDownloadSummary(context: Context, preference: Preference, isDownloading: Boolean) {

    SyncSettings.getInstance()
    // The time is read from the activity's "GlobalAppSettings"; context is used only for the
    // highlight color.
    val lastDownloadedPref = activity.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE)
    val lastDownloadedLong = lastDownloadedPref.getLong("LAST_DOWNLOADED_TIME", -1)

    if (isDownloading) {
      val string = "Download in progress"
      val s = SpannableString(string)
      val color = context.getColor(R.color.preference_download_highlight)
      val span = ForegroundColorSpan(color)
      s.setSpan(span, 0, s.length, 0)
      preference.setSummary(s)
      preference.setEnabled(false)
      return
    }

    val summary = if (lastDownloadedLong != -1L) {
      "Last Downloaded: " + dateFormat.format(lastDownloadedLong)
    } else {
      "Last Downloaded: never"
    }
    preference.setSummary(summary)
    val pref = findPreference("prefOfflineReading")
    // Re-enables only while the offline switch is on; with it off, the enabled state is left as it
    // was.
    if (pref != null && (pref as SwitchPreference).isChecked) {
      preference.setEnabled(true)
    }
  }

}
