/*
 * Drives an email sign-up form: it shows email, zip code, password and confirmation fields, checks
 * them, and passes a LoginHelper to the host when Register is pressed. Text-change and
 * focus-change streams from RxBindings, plus four BehaviorSubjects that carry override messages,
 * feed one combineLatest. That combineLatest builds a ViewState and renders it in
 * onViewStateChanged. The host must implement Interaction, which supplies the password pattern,
 * shows progress and performs the registration. The host is bound in onAttach and released in
 * onDetach, together with the subscription, and it reports progress back through updateUI.
 */
package com.main.paywall.ui

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.main.paywall.TextFormatter
import com.main.paywall.login.LoginHelper
import com.main.paywall.util.Common
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.IMainApp
import com.selrator.utils.Intents
import com.selrator.utils.RxBindings
import com.selrator.utils.Utils
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import rx.Observable
import rx.Subscription
import rx.subjects.BehaviorSubject

class EmailRegistrationFragment : Fragment() {
    private var interaction: Interaction? = null
    /**
     * Each of these four subjects starts with null so combineLatest has a value at once. Typing in
     * the matching field pushes null, and a Register click pushes the click-time result. Each is
     * merged into the matching focus-based validation stream, so the latest of the two wins.
     */
    private var mSignupValidation: BehaviorSubject<String> = BehaviorSubject.create<String>(null as String?)
    private var mZipCodeValidation: BehaviorSubject<String> = BehaviorSubject.create<String>(null as String?)
    private var mPasswordValidation: BehaviorSubject<String> = BehaviorSubject.create<String>(null as String?)
    private var mReEnterPasswordValidation: BehaviorSubject<String> = BehaviorSubject.create<String>(null as String?)
    /**
     * Starts false. While true, isLoginButtonEnabled returns false, and onViewStateChanged
     * forwards the flag to the host.
     */
    private var progressChanges: BehaviorSubject<Boolean> = BehaviorSubject.create(false)

    private lateinit var firstName: TextInputLayout
    private lateinit var lastName: TextInputLayout
    private lateinit var email: TextInputLayout
    private lateinit var zipCode: TextInputLayout
    private lateinit var password: TextInputLayout
    private lateinit var reEnterPassword: TextInputLayout
    private lateinit var registerButton: Button
    private lateinit var createAccountDesc: TextView

    /**
     * Kept so onDetach can stop the combined stream from rendering into views after the host is
     * gone.
     */
    private var subscription: Subscription? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Utils.checkImplements(context, EmailRegistrationFragment.Interaction::class.java)
        // The cast throws ClassCastException if the host does not implement Interaction.
        interaction = context as EmailRegistrationFragment.Interaction
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_signup, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        interaction = null
        // Unsubscribing here matters because onViewStateChanged and the focus mappers dereference
        // interaction with !!, which is null after detach.
        if (subscription != null) {
            subscription!!.unsubscribe()
            subscription = null
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Get references to views
        firstName = view.findViewById(R.id.first_input_layout)
        lastName = view.findViewById(R.id.last_input_layout)
        email = view.findViewById(R.id.email_input_layout)
        zipCode = view.findViewById(R.id.zip_code_input_layout)
        password = view.findViewById(R.id.pass_input_layout)
        reEnterPassword = view.findViewById(R.id.re_enter_pass_input_layout)

        createAccountDesc = view.findViewById(R.id.create_account_desc)
        registerButton = view.findViewById(R.id.action_signup)
        firstName.requestFocus()
        // open the keyboard on the first name field
        val firstNameText = view.findViewById<EditText>(R.id.first_name)
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(firstNameText, InputMethodManager.SHOW_IMPLICIT)

        val application = activity.application as IMainApp
        val controller = application.getController()
        controller.getTheme()

        // Only email, zip code and both passwords are shown. The hidden name fields are still read
        // into the LoginHelper on Register.
        firstName.visibility = View.GONE
        lastName.visibility = View.GONE
        zipCode.visibility = View.VISIBLE
        reEnterPassword.visibility = View.VISIBLE
        createAccountDesc.visibility = View.VISIBLE
        // static validation error, like invalid email format are never shown for
        // fields not currently focused
        val loginChanges = RxBindings.textChanges(email.editText).doOnNext { changes -> mSignupValidation.onNext(null) }
        val zipChanges = RxBindings.textChanges(zipCode.editText).doOnNext { changes -> mZipCodeValidation.onNext(null) }
        val passwordChanges = RxBindings.textChanges(password.editText).doOnNext {
            changes -> mPasswordValidation.onNext(null)
            // Changing the password empties the confirmation. That emits on reEnterPasswordChanges
            // and clears its message, so a confirmation that matched the old password cannot keep
            // the button enabled.
            reEnterPassword.editText!!.setText("")
        }
        val reEnterPasswordChanges = RxBindings.textChanges(reEnterPassword.editText).doOnNext {
            changes -> mReEnterPasswordValidation.onNext(null)
        }

        // The flag keeps the first focus gain silent. For example, tapping email yields null;
        // typing "abc" and moving to zip makes email lose focus, sets the flag and yields
        // invalid_email_address. Any later focus change, gain or loss, validates again.
        val emailHasBeenFocused = AtomicBoolean(false)
        val emailValidation = RxBindings
                .focusChanges(email.editText)
                .map { hasFocus ->
                    when {
                        !hasFocus || emailHasBeenFocused.get() -> {
                            emailHasBeenFocused.set(true)
                            // set error here
                            when {
                                // Trimming every char <= ' ' makes a whitespace-only entry count
                                // as blank. That case gets the blank message before the pattern is
                                // tried.
                                TextUtils.isEmpty(email.editText!!.text.toString().trim { it <= ' ' }) -> getString(R.string.login_field_cannot_be_blank)
                                !validateField(email.editText, Common.emailPattern, true) -> getString(R.string.invalid_email_address)
                                else -> null
                            }
                        }
                        else -> null
                    }
                }.mergeWith(mSignupValidation)

        val zipHasBeenFocused = AtomicBoolean(false)
        val zipValidation = RxBindings
                .focusChanges(zipCode.editText
                ).map { hasFocus ->
                    when {
                        !hasFocus || zipHasBeenFocused.get() -> {
                            zipHasBeenFocused.set(true)
                            // set error here
                            when {
                                TextUtils.isEmpty(zipCode.editText!!.text.toString().trim { it <= ' ' }) -> getString(R.string.login_field_cannot_be_blank)
                                // The pattern comes from the string resource
                                // email_validation_regex. An empty resource gives a null pattern,
                                // which validateField treats as a pass.
                                !validateField(zipCode.editText, getString(R.string.email_validation_regex).let { if (it.isNotEmpty()) Pattern.compile(it) else null }, true) -> getString(R.string.invalid_zip_code)
                                else -> null
                            }
                        }
                        else -> null

                    }
                }.mergeWith(mZipCodeValidation)

        val pwHasBeenFocused = AtomicBoolean(false)
        val passwordValidation = RxBindings
                .focusChanges(password.editText
                ).map { hasFocus ->
                            when {
                                !hasFocus || pwHasBeenFocused.get() -> {
                                    pwHasBeenFocused.set(true)
                                    // set error here
                                    when {
                                        TextUtils.isEmpty(password.editText!!.text.toString().trim { it <= ' ' }) -> getString(R.string.login_field_cannot_be_blank)
                                        // The pattern comes from the host. A null pattern means
                                        // any non-blank password passes this check.
                                        !validateField(password.editText, interaction!!.getRegistrationPasswordPatternFromClient(), true) -> getString(R.string.invalid_registration_password)
                                        else -> null
                                    }
                                }
                                else -> null
                            }
            }.mergeWith(mPasswordValidation)

        val reEnterPwHasBeenFocused = AtomicBoolean(false)
        val reEnterPasswordValidation = RxBindings
                .focusChanges(reEnterPassword.editText
                ).map { hasFocus ->
                    when {
                        !hasFocus || reEnterPwHasBeenFocused.get() -> {
                            reEnterPwHasBeenFocused.set(true)
                            // set error here
                            when {
                                TextUtils.isEmpty(reEnterPassword.editText!!.text.toString().trim { it <= ' ' }) -> getString(R.string.login_field_cannot_be_blank)
                                !validateField(reEnterPassword.editText, interaction!!.getRegistrationPasswordPatternFromClient(), true) -> getString(R.string.invalid_registration_password)
                                // check password matches
                                else -> {
                                    // This is reached only after the confirmation passed the blank
                                    // and pattern checks. An empty password here still yields
                                    // null, so the mismatch message appears only when both fields
                                    // hold text.
                                    val passwordStr = password.editText!!.text.toString()
                                    val reEnterPasswordStr = reEnterPassword.editText!!.text.toString()
                                    if (!TextUtils.isEmpty(passwordStr) && !TextUtils.isEmpty(reEnterPasswordStr)) {
                                        if (passwordStr != reEnterPasswordStr) {
                                            getString(R.string.invalid_password_mismatch)
                                        } else {
                                            null
                                        }
                                    } else {
                                        null
                                    }
                                }
                            }
                        }
                        else -> null
                    }
                }.mergeWith(mReEnterPasswordValidation)

        // combineLatest emits nothing until all nine sources have emitted once. After that, any
        // change in one source builds a fresh ViewState from the latest value of every source.
        subscription = Observable.combineLatest<CharSequence, CharSequence, CharSequence, CharSequence, String, String, String, String, Boolean, ViewState>(
                loginChanges,
                zipChanges,
                passwordChanges,
                reEnterPasswordChanges,
                emailValidation,
                zipValidation,
                passwordValidation,
                reEnterPasswordValidation,
                progressChanges
        ) { loginText, zipCodeText, passwordText, reEnterPasswordText, loginValidationMessage, zipCodeValidationMessage, passwordValidationMessage, reEnterPasswordValidationMessage, showProgress ->
            val state = ViewState()
            state.loginText = loginText
            state.zipCodeText = zipCodeText
            state.passwordText = passwordText
            state.reEnterPasswordText = reEnterPasswordText
            state.loginValidationMessage = loginValidationMessage
            state.zipCodeValidationMessage = zipCodeValidationMessage
            state.passwordValidationMessage = passwordValidationMessage
            state.reEnterPasswordValidationMessage = reEnterPasswordValidationMessage
            state.showProgress = showProgress

            state
        }.subscribe { viewState ->
            when (viewState) {
                is ViewState ->
                    onViewStateChanged(viewState)
            }
        }

        registerButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Click-time checks use optional=false, so an empty field fails. The results go
                // through the subjects and reach the screen via the same combined stream. The
                // confirmation is not rechecked here, but the button is only enabled while it
                // equals the password.
                val emailOk = validateField(email.editText, Common.emailPattern, false)
                mSignupValidation.onNext(if (!emailOk) getString(R.string.invalid_email_address) else null)

                val passwordOk = validateField(password.editText, interaction!!.getRegistrationPasswordPatternFromClient(), false)
                mPasswordValidation.onNext(if (!passwordOk) getString(R.string.invalid_password) else null)

                val zipRegex = getString(R.string.email_validation_regex)
                val zipOk = validateField(zipCode.editText, if (zipRegex.isNotEmpty()) Pattern.compile(zipRegex) else null, false)
                mZipCodeValidation.onNext(if (!zipOk) getString(R.string.invalid_zip_code) else null)

                if (emailOk && passwordOk && zipOk) {
                    // hide the keyboard
                    Utils.hideKeyboard(activity)

                    // show progress
                    progressChanges.onNext(true)

                    val loginHelper = LoginHelper(
                            email.editText!!.text.toString(),
                            password.editText!!.text.toString(),
                            firstName.editText!!.text.toString(),
                            lastName.editText!!.text.toString(),
                            zipCode.editText!!.text.toString()
                    )

                    // Nothing in this class sets progress back to false except updateUI. The
                    // button stays disabled until the host calls it with false.
                    interaction!!.connectForResgistration(loginHelper)
                }
            }
        })
        (activity.application as IMainApp).getController().getTheme()
        setUpCreateAccountDesc()
    }

    /**
     * Re-renders through combineLatest, since progressChanges is one of its sources. A null or
     * empty registerText leaves the button label unchanged.
     */
    fun updateUI(showProgress: Boolean, registerText: String?) {
        progressChanges.onNext(showProgress)
        if (!TextUtils.isEmpty(registerText)) {
            registerButton!!.text = registerText
        }
    }

    private fun onViewStateChanged(viewState: EmailRegistrationFragment.ViewState) {
        val host = activity
        val application = host.application as IMainApp
        val controller = application.getController()
        controller.getTheme()
        // isBaseTheme is always true here, so the full rule applies: all four fields filled,
        // passwords equal, no messages, no progress.
        registerButton!!.isEnabled = viewState.isLoginButtonEnabled(host, true)
        // Errors are refreshed only on the focused field, so a message for an unfocused field
        // waits until it gains focus. The field is reset before the new message is assigned.
        // Assigning a non-null message turns the error display back on; null leaves it cleared.
        if (email.hasFocus()) {
            email.isHintAnimationEnabled = false
            email.error = ""
            email.isErrorEnabled = false
            email.error = viewState.loginValidationMessage

        }
        if (zipCode.hasFocus()) {
            zipCode.isHintAnimationEnabled = false
            zipCode.error = ""
            zipCode.isErrorEnabled = false
            zipCode.error = viewState.zipCodeValidationMessage

        }
        if (password.hasFocus()) {
            password.isHintAnimationEnabled = false
            password.error = ""
            password.isErrorEnabled = false
            password.error = viewState.passwordValidationMessage

        }
        if (reEnterPassword.hasFocus()) {
            reEnterPassword.isHintAnimationEnabled = false
            reEnterPassword.error = ""
            reEnterPassword.isErrorEnabled = false
            reEnterPassword.error = viewState.reEnterPasswordValidationMessage

        }
        // Called on every emission, including text changes, so the host receives repeated
        // showProgress calls with the same value.
        interaction!!.showProgress(viewState.showProgress)
    }

    /**
     * A snapshot of the latest inputs, messages and progress flag, rebuilt for each combineLatest
     * emission. A null message means that field has no error.
     */
    class ViewState {
        internal var loginText: CharSequence? = null
        internal var zipCodeText: CharSequence? = null
        internal var passwordText: CharSequence? = null
        internal var reEnterPasswordText: CharSequence? = null
        internal var firtNameText: CharSequence? = null
        internal var lastNameText: CharSequence? = null
        internal var loginValidationMessage: String? = null
        internal var passwordValidationMessage: String? = null
        internal var zipCodeValidationMessage: String? = null
        internal var reEnterPasswordValidationMessage: String? = null
        internal var showProgress: Boolean = false

        fun isLoginButtonEnabled(context: Context, isBaseTheme: Boolean): Boolean {
            if (isBaseTheme) {
                return !(TextUtils.isEmpty(loginText)
                        || TextUtils.isEmpty(zipCodeText)
                        || TextUtils.isEmpty(passwordText)
                        || TextUtils.isEmpty(reEnterPasswordText)
                        || passwordText.toString() != reEnterPasswordText.toString()
                        || loginValidationMessage != null
                        || zipCodeValidationMessage != null
                        || passwordValidationMessage != null
                        || reEnterPasswordValidationMessage != null
                        || showProgress)
            } else {
                // This branch ignores zip code and confirmation, and checks only email, password,
                // their messages and progress.
                return !(TextUtils.isEmpty(loginText)
                        || TextUtils.isEmpty(passwordText)
                        || loginValidationMessage != null
                        || passwordValidationMessage != null
                        || showProgress)
            }
        }
    }

    /**
     * Builds the account description from five text parts, two of which are tappable and open a
     * URL.
     */
    private fun setUpCreateAccountDesc() {
        val description = arrayOf(getString(R.string.login_create_account_desc1), getString(R.string.login_create_account_desc2),
                getString(R.string.login_create_account_desc3), getString(R.string.login_create_account_desc4), ".")

        val termsAndsConditionsText = getString(R.string.terms_of_service_url)
        val privacyPolicyText = getString(R.string.privacy_and_terms_url)

        // style is plain text. style2 and style4 use the link colour and carry a click callback,
        // which does nothing when its URL resource is empty.
        val style = TextFormatter.TextStyle(0, false, 0f)
        val style2 = TextFormatter.TextStyle(activity.getColor(R.color.link), false, 0f, true, object : TextFormatter.ClickableSpanCallback {
            override fun onClick(view: View) {
                if (!TextUtils.isEmpty(termsAndsConditionsText)) {
                    Intents.openUrl(activity, termsAndsConditionsText)
                }
            }
        })
        val style4 = TextFormatter.TextStyle(activity.getColor(R.color.link), false, 0f, true, object : TextFormatter.ClickableSpanCallback {
            override fun onClick(view: View) {
                if (!TextUtils.isEmpty(privacyPolicyText)) {
                    Intents.openUrl(activity, privacyPolicyText)
                }
            }
        })

        val formatter = TextFormatter().parts(*description)
        // Styles are passed in the same order as the five parts: desc1 plain, desc2 opens the
        // terms URL, desc3 plain, desc4 opens the privacy URL, and the final "." plain.
        val text = formatter.format(style, style2, style, style4, style)

        createAccountDesc.text = text
        // Without LinkMovementMethod the TextView does not deliver taps to the clickable spans.
        createAccountDesc.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Implemented by the host activity. It shows progress, receives the collected fields for
     * registration, and supplies the password pattern used by both password checks.
     */
    interface Interaction {
        fun showProgress(progress: Boolean)
        fun connectForResgistration(info: LoginHelper)
        fun getRegistrationPasswordPatternFromClient(): Pattern?
    }

    /**
     * A null view counts as empty text. Optional empty input passes, a null pattern passes, and
     * otherwise the whole text must match the pattern. For example, with optional=false and empty
     * text, a pattern needing at least one digit fails.
     */
    private fun validateField(view: EditText?, pattern: Pattern?, optional: Boolean): Boolean {
        val cs : CharSequence = when {
            view == null -> ""
            else -> view.text
        }

        val isEmpty = TextUtils.isEmpty(cs)

        return when {
            optional && isEmpty -> true
            pattern == null -> true
            else -> pattern.matcher(cs).matches()
        }
    }

    /**
     * An older overload doing the same binding. On platforms where onAttach(Context) forwards to
     * onAttach(Activity), both run and assign the same reference.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        Utils.checkImplements(activity, EmailRegistrationFragment.Interaction::class.java)
        interaction = activity as EmailRegistrationFragment.Interaction
    }
}
