/*
 * Hosts the paywall sign-in and registration screens and takes a user from credentials to a result
 * screen. onCreate picks one of two modes. In Auth0 mode, the hosted web login starts at once.
 * Otherwise, in-app fragments are switched by two tabs, and the fragments call back through the
 * Interaction interfaces into connectForLogin, registerWith and connectForResgistration. After a
 * successful email, Google or social login, DataHelper stores the user, launchTopicAPI syncs
 * topics, and loginNavigationFlow opens the thank-you screen and finishes. Failures reach the
 * current fragment and an alert through showErrorDialog.
 */
package com.main.paywall.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback
import com.auth0.android.provider.WebAuthProvider
import com.auth0.android.result.Credentials
import com.auth0.android.result.UserProfile
import com.dorbeza.mainapp.PaywallManagerImpl
import com.main.paywall.PaywallHelper
import com.main.paywall.database.DataHelper
import com.main.paywall.login.LoginHelper
import com.main.paywall.login.LoginResultData
import com.main.paywall.network.IDefaultAPIResponse
import com.main.paywall.network.IResponseListener
import com.main.paywall.network.model.CommonUser
import com.main.paywall.network.model.GetTopics
import com.main.paywall.util.NavigaHelper
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.BaseFragmentActivity
import com.selrator.IMainApp
import com.selrator.ReachabilityUtil
import com.selrator.config.AppConfig
import com.selrator.config.Auth0Config
import com.selrator.settings.BasePrefUtils
import com.selrator.utils.Utils

import java.util.ArrayList
import java.util.regex.Pattern

class LoginActivity : BaseFragmentActivity(), LoginFragment.Interaction,
    PasswordRestoreFragment.Interaction,
    RegistrationFragment.Interaction,
    EmailRegistrationFragment.Interaction,
    EmailConfirmFragment.Interaction {

    /**
     * Set only in onCreate when the app config enables Auth0. While it is non-null,
     * toggleLoginRegisterState skips the tabs and goes to hosted login. loginWithAuth0
     * dereferences it with !!, so that method must only run after onCreate has set it.
     */
    private var auth0Config: Auth0Config? = null
    /**
     * Built from the config's client id and domain, and shared by the web login and the later
     * profile request in loginWithAuth0.
     */
    private var auth0Provider: Auth0? = null

    /**
     * Read from DataHelper on every access, so it reflects whichever user was stored most
     * recently.
     */
    private val userID: String
        get() = DataHelper.getLoggedInUser().userId

    private val isUserLoggedIn: Boolean
        get() = PaywallHelper.getInstance().isUserLoggedIn

    /**
     * Chooses between two topic calls. When the "topics_selected" flag in GlobalAppSettings is
     * true, the locally chosen topics are posted; otherwise the server's list is fetched. Both
     * paths reach loginNavigationFlow only when a user is logged in with a non-empty id; if not,
     * nothing happens and the activity stays open.
     */
    private fun launchTopicAPI() {
        val preferences = getSharedPreferences("GlobalAppSettings", MODE_PRIVATE)
        if (preferences.getBoolean("topics_selected", false))
            postTopic(BasePrefUtils.getSelectedTopics(this))
        else
            getTopics()
    }

    /**
     * The user must be stored before launchTopicAPI, because the topic calls check isUserLoggedIn
     * and userID. A response that is not a CommonUser makes the cast throw ClassCastException.
     */
    private fun loginOnSuccess(response: IDefaultAPIResponse, string: String) {
        DataHelper.setPaywallUser(response as CommonUser, string)
        launchTopicAPI()
    }

    private fun startFacebook(result: Int) {
        if (isFinishing) return
        val fbIntent = Intent(this, null as Class<*>?)
        fbIntent.putExtra("param.result", result)
        try {
            startActivityForResult(fbIntent, LoginHelper.Provider.FB.ordinal)
        } catch (e: ActivityNotFoundException) {
        }

    }

    /**
     * Resets the current login or email registration fragment with the success flag and top
     * message, then shows a non-cancelable alert. Only when shouldFinishActivity is true does
     * tapping Ok set RESULT_CANCELED and close the activity. showErrorDialog passes false so the
     * user can retry; resendLink passes true.
     */
    private fun updateUI(message: String, success: Boolean, topMessage: String?, shouldFinishActivity: Boolean) {
        // Skipping a finishing activity avoids building a dialog on a window that is going away.
        if (isFinishing) return
        val currentFragment = currentAppFragment
        if (currentFragment is LoginFragment) currentFragment.updateUI(success, topMessage)
        if (currentFragment is EmailRegistrationFragment) currentFragment.updateUI(success, topMessage)

        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton("Ok") { dialog, id ->
                dialog.dismiss()
                if (shouldFinishActivity) {
                    val returnIntent = Intent()
                    setResult(Activity.RESULT_CANCELED, returnIntent)
                    finish()
                }
            }
        builder.show()
    }

    /**
     * Null means no client-side pattern is applied to login passwords. Registration instead gets
     * the shared PASSWORD_PATTERN unless the activity is finishing.
     */
    override fun getPasswordPatternFromClient(): Pattern?
        = null

    override fun getRegistrationPasswordPatternFromClient(): Pattern?
        = if (!isFinishing) PaywallManagerImpl.PASSWORD_PATTERN else null

    override fun getFragmentContainerViewId(): Int
        = R.id.fragment_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Assumes the Application implements IMainApp and that the config is an AppConfig;
        // otherwise the cast throws as the screen starts.
        val appConfig = (application as IMainApp).configManager.appConfig as AppConfig
        if (appConfig.isAuth0()) {
            auth0Config = appConfig.auth0
            auth0Provider = Auth0(auth0Config!!.clientId, auth0Config!!.domain)
            // No layout is set in this branch. Because auth0Config is now non-null,
            // toggleLoginRegisterState goes straight to hosted login and never touches the tab
            // buttons. The view type here defaults to 1, not 0 as below.
            toggleLoginRegisterState(intent.getIntExtra(VIEW_TYPE, 1))
        } else {

            setContentView(R.layout.activity_login_register)

            initToolbar(null)

            // 0, the default, opens the login tab; 1 opens registration.
            val viewType = intent.getIntExtra(VIEW_TYPE, 0)
            toggleLoginRegisterState(viewType)

            findViewById<View>(R.id.register_toggle).setOnClickListener { toggleLoginRegisterState(1) }

            findViewById<View>(R.id.login_toggle).setOnClickListener { toggleLoginRegisterState(0) }
        }
    }

    /**
     * Set by loginNavigationFlow: true on the premium path and false otherwise.
     */
    private var shouldUnblockUser = false
    /**
     * Premium users get thank-you type 3. If their active device subscription is not yet linked to
     * the logged-in user, they get type 1 instead, and linking is requested first. Only the
     * premium path sets RESULT_OK. Non-premium users get type 0 without premium, and no result is
     * set. Both paths finish this activity after starting the thank-you screen.
     */
    fun loginNavigationFlow() {
        val paywallHelper = PaywallHelper.getInstance()
        if (paywallHelper.isPremiumUser) {
            // User has subscription, launch "Thank you" page.

            var type = 3

            if (paywallHelper.hasActiveUnlinkedDeviceSubscription() && !paywallHelper.loggedInUser.isLinked) {
                type = 1
                paywallHelper.linkDeviceSubscriptionIfNeeded()
            }
            shouldUnblockUser = true
            val thankYouIntent = ThankYouActivity.getLauncherIntent(this, type, true, null)
            startActivity(thankYouIntent)
            val returnIntent = Intent()
            setResult(Activity.RESULT_OK, returnIntent)
        } else {
            // No active subscription, launch "Thank you" page without premium.
            shouldUnblockUser = false
            val thankYouIntent = ThankYouActivity.getLauncherIntent(this, 0, false, null)
            startActivity(thankYouIntent)
        }
        finish()
    }

    /**
     * Request codes map to sources. The FB provider ordinal carries result codes 200 or 201 with a
     * token. 101 comes back from the web-view logins started in connectForLogin and registerWith.
     * 203 is handed to the Google sign-in helper.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == LoginHelper.Provider.FB.ordinal) {
            if (resultCode == RESULT_FB_LOGIN || resultCode == RESULT_FB_REGISTER) {
                // Both the intent and its "login_data" extra are force-unwrapped, so a 200 or 201
                // result without them throws.
                val token = data!!.getParcelableExtra<LoginResultData>("login_data")!!.token
                PaywallHelper.getInstance().apiManager.socialRegistration(token, "FACEBOOK", null, object : IResponseListener {

                    override fun onSuccess(response: IDefaultAPIResponse) {
                        completeLogin(response, "FACEBOOK")
                    }

                    /**
                     * Send back error to login page.
                     *
                     * @param error Error message received from Paywall API.
                     */
                    override fun onFailure(error: String) {
                        showErrorDialog(error, getString(R.string.login_action))
                    }
                })
                // The toast appears as soon as the request is sent, before its response arrives.
                Toast.makeText(this, "Signed in for registration!", Toast.LENGTH_SHORT).show()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel only resets the login fragment with an empty message; no dialog is
                // shown.
                val currentFragment = currentAppFragment
                if (currentFragment is LoginFragment) {
                    currentFragment.updateUI(false, "")
                }
            }
        } else if (requestCode == 101) {
            // Relies on the web-view login having stored the user. If no logged-in user with an id
            // exists, nothing is shown and the screen stays as it was.
            if (isUserLoggedIn && !TextUtils.isEmpty(userID)) {
                showProgress(true);
                launchTopicAPI()
            }
        } else if (requestCode == 203) {
            PaywallHelper.getInstance().googleSignInHelper.handleActivityResult(this, data)
        } else if (requestCode == 203) {
            showProgress(true)
        }

    }

    /**
     * FB and TWITTER first check connectivity, then open the paywall manager's web-view login
     * under request 101. EMAIL calls the login API directly. GOOGLE shows progress and delegates
     * to the Google sign-in helper. AUTH0 opens hosted login on its sign-in screen. Any other
     * provider is ignored.
     */
    override fun connectForLogin(loginHelper: LoginHelper) {
        when (loginHelper.provider) {
            LoginHelper.Provider.FB -> {
                if (ReachabilityUtil.isNetworkConnected(applicationContext)) {
                    val fbIntent = (application as IMainApp).client.paywallManager.getWebViewLoginIntent(this, "FACEBOOK_WEBVIEW")
                    startActivityForResult(fbIntent, 101)
                } else {
                    Toast.makeText(this@LoginActivity, "An internet is required for this feature", Toast.LENGTH_SHORT).show()
                }
            }
            LoginHelper.Provider.TWITTER -> {
                if (ReachabilityUtil.isNetworkConnected(applicationContext)) {
                    val twitterIntent = (application as IMainApp).client.paywallManager.getWebViewLoginIntent(this, "TWITTER_WEBVIEW")
                    startActivityForResult(twitterIntent, 101)
                } else {
                    Toast.makeText(this@LoginActivity, "An internet is required for this feature", Toast.LENGTH_SHORT).show()
                }
            }
            LoginHelper.Provider.EMAIL -> {
                val api = PaywallHelper.getInstance().apiManager
                api.login(loginHelper.emailId, loginHelper.password, object : IResponseListener {
                    override fun onSuccess(response: IDefaultAPIResponse) {
                        completeLogin(response, "EMAIL")
                    }

                    /**
                     * Send back error to login page.
                     *
                     * @param error Error message received from Paywall API.
                     */
                    override fun onFailure(error: String) {
                        // A non-empty localized failure message takes precedence. The server's
                        // error text is shown only when that resource string is empty.
                        val errorMessage = getString(R.string.login_failure_message)
                        showErrorDialog(if (errorMessage.isEmpty()) error else errorMessage, getString(R.string.login_action))
                    }
                })
            }
            LoginHelper.Provider.GOOGLE -> {
                if (ReachabilityUtil.isNetworkConnected(applicationContext)) {
                    showProgress(true)
                    PaywallHelper.getInstance().googleSignInHelper.signIn(this, object : IResponseListener {
                        override fun onSuccess(response: IDefaultAPIResponse) {
                            completeLogin(response, "GOOGLE")
                        }

                        override fun onFailure(error: String) {
                            val errorMessage = getString(R.string.login_failure_message)
                            showErrorDialog(if (errorMessage.isEmpty()) error else errorMessage, getString(R.string.login_action))
                        }
                    })
                } else {
                    Toast.makeText(this@LoginActivity, "An internet is required for this feature", Toast.LENGTH_SHORT).show()
                }
            }
            LoginHelper.Provider.AUTH0 -> {
                loginWithAuth0("signIn")
            }
            else -> {
            }
        }
    }


    /**
     * Social providers reuse the same web-view intents and request code 101 as login, so
     * onActivityResult treats registration and login alike. EMAIL only opens the form; its
     * submission comes back through connectForResgistration.
     */
    override fun registerWith(loginHelper: LoginHelper) {
        when (loginHelper.provider) {
            LoginHelper.Provider.FB ->
                if (ReachabilityUtil.isNetworkConnected(applicationContext)) {
                    val fbIntent = (application as IMainApp).client.paywallManager.getWebViewLoginIntent(this, "FACEBOOK_WEBVIEW")
                    startActivityForResult(fbIntent, 101)
                } else {
                    Toast.makeText(this@LoginActivity, "An internet is required for this feature", Toast.LENGTH_SHORT).show()
                }
            LoginHelper.Provider.EMAIL -> {
                openFragment(EmailRegistrationFragment(), false)

            }
            LoginHelper.Provider.TWITTER -> {
                if (ReachabilityUtil.isNetworkConnected(applicationContext)) {
                    val twitterIntent = (application as IMainApp).client.paywallManager.getWebViewLoginIntent(this, "TWITTER_WEBVIEW")
                    startActivityForResult(twitterIntent, 101)
                } else {
                    Toast.makeText(this@LoginActivity, "An internet is required for this feature", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Auth0 opens hosted login on its sign-up screen. Otherwise the signup API runs. A CommonUser
     * response with shouldSignInDirectly is logged in like an email login. Any other success
     * resets the registration fragment and shows the email confirmation screen.
     */
    override fun connectForResgistration(loginHelper: LoginHelper) {
        if (loginHelper.provider === LoginHelper.Provider.AUTH0) {
            loginWithAuth0("signUp")
        } else {
            val api = PaywallHelper.getInstance().apiManager
            api.signup(loginHelper.firstName, loginHelper.lastName, loginHelper.emailId, loginHelper.password, loginHelper.zipCode, object : IResponseListener {
                override fun onSuccess(response: IDefaultAPIResponse) {
                    // A successful response that is not a CommonUser also falls to the
                    // confirmation branch.
                    if (response is CommonUser && response.shouldSignInDirectly) {
                        completeLogin(response, "EMAIL")
                    } else {
                        val currentFragment = currentAppFragment
                        if (currentFragment is EmailRegistrationFragment)
                            currentFragment.updateUI(false, "");
                        openFragment(EmailConfirmFragment(), false)
                    }
                }

                /**
                 * Show errors if exist.
                 *
                 * @param error Error message received from the sign-up request.
                 */
                override fun onFailure(error: String) {
                    showErrorDialog(error, getString(R.string.resgister_action))
                }
            })
        }
    }

    override fun gotoLogin() {
        openFragment(LoginFragment(), false)
    }

    override fun gotoSignUp() {
        openFragment(RegistrationFragment(), false)
    }

    override fun setTitle(title: String?) {
        initToolbar(title)
    }

    override fun showProgress(show: Boolean) {
        openProgressDialogFragment(show)
    }

    override fun gotoRestorePassword() {
        openFragment(PasswordRestoreFragment(), false)
    }

    override fun submitEmailForPasswordRestore(email: String) {
    }

    override fun cancelRegistration() {
        openFragment(LoginFragment(), false)
    }

    /**
     * Shows the confirmation alert. After Ok, the activity closes with RESULT_CANCELED.
     */
    override fun resendLink() {
        updateUI("Link was resent!", false, null, true)
    }

    /**
     * Replaces stored topics only when the response carries a non-null list; a null list keeps the
     * existing ones. Navigation follows both success and failure. However, if the cast or saving
     * throws, the exception is only logged and the user stays on this screen.
     */
    fun getTopics() {
        if(isUserLoggedIn && !TextUtils.isEmpty(userID)) {
            val uId = userID
            PaywallHelper.getInstance().apiManager.getTopic(uId, object : IResponseListener {

                override fun onSuccess(response: IDefaultAPIResponse) {
                    try {
                        val successResponse = response as GetTopics
                        val topics = successResponse.topics
                        if (topics != null) {
                            BasePrefUtils.clearTopics(this@LoginActivity)
                            BasePrefUtils.saveTopics(this@LoginActivity, topics)
                        }
                        loginNavigationFlow()
                    } catch (e: Exception) {
                        Log.e("Topic_API", "getTopics onSuccess LoginActivity exception: ", e)
                    }

                }

                override fun onFailure(error: String) {
                    Log.e("Topic_API", "Failure LoginActivity: $error")
                    loginNavigationFlow()
                }
            })
        }

    }

    /**
     * Sends the given topics with the user id and a true flag. The topics returned are only logged
     * and not saved. As with getTopics, an exception inside onSuccess is logged without
     * navigating.
     */
    fun postTopic(topics: ArrayList<String>) {
        if(isUserLoggedIn && !TextUtils.isEmpty(userID)) {
            val uId = userID
            PaywallHelper.getInstance().apiManager.postTopic(topics, uId, true, object : IResponseListener {

                override fun onSuccess(response: IDefaultAPIResponse) {
                    try {
                        val successResponse = response as GetTopics
                        val topics = successResponse.topics
                        Log.d("Topic_API", "Success, topics saved LoginActivity:" + topics)
                        loginNavigationFlow()
                    }catch (e: Exception){
                        Log.e("Topic_API", "postTopic onSuccess LoginActivity exception: ", e)
                    }
                }

                override fun onFailure(error: String) {
                    Log.e("Topic_API", "Failure: $error")
                    loginNavigationFlow()
                }
            })
        }

    }

    /**
     * screenName is passed as the "initialScreen" parameter; callers use "signIn" or "signUp". The
     * openid and email scopes are requested. A failed login finishes the activity without setting
     * a result.
     */
    fun loginWithAuth0(screenName: String) {
        val parameters = mapOf("initialScreen" to screenName)
        WebAuthProvider.login(auth0Provider!!)
            .withScheme(auth0Config!!.scheme)
            .withScope("openid email")
            .withParameters(parameters)
            .start(this, object : Callback<Credentials, AuthenticationException> {
                override fun onFailure(error: AuthenticationException) {
                    finish()
                }

                override fun onSuccess(result: Credentials) {
                    // The access token from the credentials is used to fetch the user profile; the
                    // token is force-unwrapped.
                    val client = AuthenticationAPIClient(auth0Provider!!)
                    val accessToken = result.accessToken
                    client.userInfo(accessToken!!)
                            .start(object : Callback<UserProfile, AuthenticationException> {
                                override fun onFailure(error: AuthenticationException) {
                                    // If the profile request fails it is logged and the activity
                                    // closes with no user stored.
                                    Log.d("ERROR", error.message)
                                    finish()
                                }

                                override fun onSuccess(profile: UserProfile) {
                                    // The CommonUser is built from profile fields rather than from
                                    // the paywall API, so the same DataHelper storage serves both
                                    // paths.
                                    val customUser = CommonUser()

                                    customUser.displayName = profile.name
                                    customUser.email = profile.email
                                    customUser.firstName = profile.givenName
                                    customUser.lastName = profile.familyName
                                    val subject = profile.getId()

                                    // guid uses the profile id. When that is null, it falls back
                                    // to the "sub" entry of the extra info. If neither is present,
                                    // guid stays null.
                                    customUser.guid = subject ?: profile.getExtraInfo()?.toMap()?.orEmpty()?.get("sub") as String?
                                    customUser.guid2 = ""
                                    customUser.subscriptionProvider = "NavigaSub"

                                    // Any cached store subscription is read before the user is
                                    // stored, and its presence decides the branch below.
                                    val sub = PaywallHelper.getInstance().billingHelper.cachedSubscription

                                    DataHelper.setPaywallUser(customUser, "AUTH0_WEBVIEW")

                                    if(sub != null){
                                        // Sends the cached subscription's receipt under the same
                                        // subject id used for guid. Navigation runs right after
                                        // this call returns.
                                        NavigaHelper.getInstance().navigaCreateSubscription(subject ?: profile.getExtraInfo()?.toMap()?.orEmpty()?.get("sub") as String?, sub.receiptInfo)
                                        showProgress(true)
                                        loginNavigationFlow()
                                    } else {
                                        object : NavigaHelper.LoginFlow() {
                                            override fun runLoginFlow() {
                                                showProgress(true)
                                                loginNavigationFlow()
                                            }
                                        }

                                        // Passes the new user to checkEntitler, then navigation
                                        // runs right after this call returns.
                                        NavigaHelper.getInstance().checkEntitler(customUser)

                                        loginNavigationFlow()
                                    }

                                }

                            })
                }
            })
    }

    /**
     * In Auth0 mode, viewType and the tabs are ignored and hosted login starts. Otherwise viewType
     * 1 opens the email registration form and whitens the register tab. Any other value, such as
     * 0, opens the login form and whitens the login tab.
     */
    fun toggleLoginRegisterState(viewType: Int) {
        val registerTab = findViewById<Button>(R.id.register_toggle)
        val loginTab = findViewById<Button>(R.id.login_toggle)
        if (!isFinishing)
            Utils.hideKeyboard(this)
        if (auth0Config != null) {
            connectForLogin(LoginHelper(LoginHelper.Provider.AUTH0))
        } else {
            if (viewType == 1) {
                openFragment(EmailRegistrationFragment(), false)
                registerTab.isSelected = true
                registerTab.setTextColor(resources.getColor(R.color.white))
                loginTab.isSelected = false
                loginTab.setTextColor(resources.getColor(R.color.Login_Register_Tabs))
            } else {
                openFragment(LoginFragment(), false)
                registerTab.isSelected = false
                registerTab.setTextColor(resources.getColor(R.color.Login_Register_Tabs))
                loginTab.isSelected = true
                loginTab.setTextColor(resources.getColor(R.color.white))
            }
        }
    }

    /**
     * Errors never close the activity. The action string becomes the fragment's top message.
     */
    private fun showErrorDialog(errorMessage: String, action: String) {
        updateUI(errorMessage, false, action, false)
    }

    private fun completeLogin(response: IDefaultAPIResponse, providerName: String) {
        loginOnSuccess(response, providerName)
    }

    companion object {
        /**
         * Intent extra key read in onCreate to pick the starting tab.
         */
        const val VIEW_TYPE = "screen_type"
        /**
         * Result codes checked only for the FB provider request; either one triggers social
         * registration with the returned token.
         */
        const val RESULT_FB_LOGIN = 200
        const val RESULT_FB_REGISTER = 201
    }
}
