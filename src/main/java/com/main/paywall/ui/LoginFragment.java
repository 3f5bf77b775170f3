/*
 * Drives a login screen in which the email and password fields are checked as the user types and
 * moves focus, and the results decide whether the login button is enabled and which error each
 * field shows. Five Rx sources are joined with combineLatest into a ViewState, which
 * onViewStateChanged applies to the views: the two text streams, the two focus-driven validation
 * streams and the progress flag. The three BehaviorSubject fields are the shared state. Text edits
 * push null into the validation subjects to clear messages, the login click pushes messages into
 * them, and clicks or updateUI push the progress flag. The host activity must implement
 * Interaction, and onViewCreated must run before updateUI.
 */
package com.main.paywall.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.config.AccountConfig;
import com.google.android.material.textfield.TextInputLayout;
import com.main.paywall.TextFormatter;
import com.main.paywall.login.LoginHelper;
import com.main.paywall.util.Common;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.selrator.config.DefaultConfigManager;
import com.selrator.utils.RxBindings;
import com.selrator.utils.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func5;
import rx.functions.Functions;
import rx.internal.operators.OnSubscribeCombineLatest;
import rx.subjects.BehaviorSubject;

/**
 * A Login screen that offers login via email/password.
 */
public class LoginFragment extends Fragment {
    /**
     * Host context saved in onAttach; onViewCreated reads the application config through it to
     * decide whether the SWG button is shown.
     */
    private Context context;

    /**
     * Contract the host must implement: both onAttach overloads cast the host to this type, so a
     * host that lacks it fails on attach with ClassCastException. getPasswordPatternFromClient may
     * return null, and then validateField accepts any password text.
     */
    public interface Interaction {
        void connectForLogin(LoginHelper helper);
        void gotoSignUp();
        void gotoRestorePassword();
        void showProgress(boolean isActive);
        Pattern getPasswordPatternFromClient();
    }

    private Interaction interaction;

    /**
     * Latest email error message, or null for none. It starts at null so combineLatest gets a
     * value at once. Because these subjects are fields, they outlive the view and replay their
     * latest value when onViewCreated subscribes again.
     */
    private BehaviorSubject<String> mLoginValidation = BehaviorSubject.create((String) null);
    private BehaviorSubject<String> mPasswordValidation = BehaviorSubject.create((String) null);

    /**
     * Progress flag fed into the view state: true disables the login button and is forwarded to
     * Interaction.showProgress. Button clicks set it true, and in this class only updateUI can set
     * it back to false.
     */
    private BehaviorSubject<Boolean> progressChanges = BehaviorSubject.create(Boolean.FALSE);

    private TextInputLayout email;
    private TextInputLayout password;
    private Button loginButton;
    private Button sWGLoginButton;
    private Button auth0LoginButton;
    private Button fbLoginButton;
    /**
     * Holds the combined view-state stream started in onViewCreated; it is null whenever it has
     * been torn down.
     */
    private Subscription subscription = null;

    public LoginFragment() {
        // Requires empty public constructor
    }

    /**
     * Builds the three-part forgot-password prompt with one style per part, in the same order as
     * the parts: the first and third parts share one style, and only the middle part gets the link
     * colour.
     */
    private CharSequence makePasswordRestoreText() {
        TextFormatter.TextStyle style = new TextFormatter.TextStyle(0, false, 0);
        return new TextFormatter()
                .parts(
                        getString(R.string.login_forgot_your_password_part1),
                        getString(R.string.login_forgot_your_password_part2),
                        getString(R.string.login_forgot_your_password_part3)
                )
                .format(
                        style,
                        new TextFormatter.TextStyle(
                                getActivity().getColor(R.color.link),
                                false,
                                0,
                                true
                        ),
                        style
                );
    }

    /**
     * Same scheme as makePasswordRestoreText but with two parts, only the second taking the link
     * colour.
     */
    private CharSequence makeSignUpText() {
        TextFormatter.TextStyle textStyle = new TextFormatter.TextStyle(0, false, 0);
        return new TextFormatter()
                .parts(
                        getString(R.string.login_create_account_part1),
                        getString(R.string.login_create_account_part2)
                )
                .format(
                        textStyle,
                        new TextFormatter.TextStyle(
                                getActivity().getColor(R.color.link),
                                false,
                                0,
                                true
                        )
                );
    }

    /**
     * Applies one combined state to the screen. Errors are rewritten only on the layout that
     * currently holds focus, so the other field keeps whatever error it last showed. Setting an
     * empty error and disabling error display before setting the new message resets the layout,
     * and a null message leaves the field with no error shown.
     */
    private void onViewStateChanged(ViewState state) {
        loginButton.setEnabled(state.isLoginButtonEnabled());
        if (email.hasFocus()) {
            email.setHintAnimationEnabled(false);
            email.setError("");
            email.setErrorEnabled(false);
            email.setError(state.loginValidationMessage);
        }
        if (password.hasFocus()) {
            password.setHintAnimationEnabled(false);
            password.setError("");
            password.setErrorEnabled(false);
            password.setError(state.passwordValidationMessage);
        }
        // Runs on every emission, so the host receives the progress flag again even when only the
        // text changed.
        interaction.showProgress(state.showProgress);
    }

    /**
     * Returns whether the field's text passes. A missing EditText is read as empty text, and a
     * null pattern accepts anything.
     */
    private boolean validateField(EditText editText, @Nullable Pattern pattern, boolean cannotBlank) {
        CharSequence value = "";
        if (editText != null) {
            value = editText.getText();
        }

        boolean blank = TextUtils.isEmpty(value);
        if (cannotBlank && blank) {
            return true;
        }
        if (pattern == null) {
            return true;
        }
        // matches() requires the entire value to fit the pattern, not just a substring of it.
        return pattern.matcher(value).matches();
    }

    /**
     * Activity overload kept alongside onAttach(Context). The framework's Context overload calls
     * this one when the host is an activity, so both may run and store the same object.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        interaction = (Interaction)activity;
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((IMainApp)this.getActivity().getApplication()).getAppServices().getPaywallService();
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference keeps the detached fragment from holding the activity. The
        // subscription check repeats onDestroyView's, so teardown holds whichever of the two runs.
        interaction = null;
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the combined view-state stream so it no longer holds or updates the old views.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppConfig appConfig = (AppConfig)((IMainApp) getActivity().getApplication()).getConfigManager().getAppConfig();
        email = (TextInputLayout)view.findViewById(R.id.email_input_layout);
        password = (TextInputLayout)view.findViewById(R.id.pass_input_layout);
        TextView passwordRestoreButton = (TextView)view.findViewById(R.id.action_forgot_password);
        TextView signUpButton = (TextView)view.findViewById(R.id.action_sign_up);
        loginButton = (Button)view.findViewById(R.id.action_login);
        sWGLoginButton = (Button)view.findViewById(R.id.action_swg);
        fbLoginButton = (Button)view.findViewById(R.id.action_fb);
        ConstraintLayout.LayoutParams lenLP = (ConstraintLayout.LayoutParams) signUpButton.getLayoutParams();


        // Each text change first pushes null into mLoginValidation, so an error from an earlier
        // check disappears as soon as the user edits; the emitted text itself feeds the enabled
        // check.
        Observable<CharSequence> listen4emailMods = RxBindings.textChanges(email.getEditText()).doOnNext(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence name) {
                mLoginValidation.onNext(null);
            }
        });

        Observable<CharSequence> listen4passwordMods = RxBindings.textChanges(password.getEditText()).doOnNext(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence name) {
                mPasswordValidation.onNext(null);
            }
        });

        // don't produce a message until they've has a focus/unfocus sequence
        final AtomicBoolean emailHasBeenFocused = new AtomicBoolean(false);
        // Turns focus events into an email error or null; the flag is an AtomicBoolean because the
        // anonymous class needs a final but mutable holder. Trace: the first focus gain, with the
        // flag false, gives null and leaves the flag false. The next loss sets the flag and
        // validates; for example, text "   " trims to empty and yields the cannot-be-blank
        // message. After that every focus change, gain or loss, re-validates, and a loss arriving
        // before any gain also sets the flag and validates.
        Observable<String> paceEmail =
                RxBindings.focusChanges(email.getEditText())
                        .map(new Func1<Boolean, String>() {
                            @Override
                            public String call(Boolean isFocused) {
                                if (isFocused && !emailHasBeenFocused.get()) {
                                    return null;
                                }
                                emailHasBeenFocused.set(true);
                                // Trimmed only for the blank check; validateField below matches
                                // the pattern against the untrimmed text.
                                String value = email.getEditText().getText().toString().trim();
                                if (TextUtils.isEmpty(value)) {
                                    return getString(R.string.login_field_cannot_be_blank);
                                }
                                if (!LoginFragment.this.validateField(
                                        email.getEditText(), Common.emailPattern, true)) {
                                    return getString(R.string.invalid_email_address);
                                }
                                return null;
                            }
                        }).mergeWith(mLoginValidation);

        // don't produce a message until they've has a focus/unfocus sequence
        final AtomicBoolean pwHasBeenFocused = new AtomicBoolean(false);
        // Same focus logic as the email stream, but the pattern comes from the host on each event,
        // so a null pattern lets any non-blank password through.
        Observable<String> paceRelation =
                RxBindings.focusChanges(password.getEditText())
                        .map(new Func1<Boolean, String>() {
                            @Override
                            public String call(Boolean isFocused) {
                                if (isFocused && !pwHasBeenFocused.get()) {
                                    // first stop of the focus(tab) is always skipped
                                    return null;
                                }
                                pwHasBeenFocused.set(true);
                                String value = password.getEditText().getText().toString().trim();
                                if (TextUtils.isEmpty(value)) {
                                    return getString(R.string.login_field_cannot_be_blank);
                                }
                                if (!LoginFragment.this.validateField(
                                        password.getEditText(),
                                        LoginFragment.this.interaction.getPasswordPatternFromClient(),
                                        true)) {
                                    return getString(R.string.invalid_password);
                                }
                                return null;
                            }
                        }).mergeWith(mPasswordValidation);

        // Joins the five sources; nothing reaches onViewStateChanged until each has emitted at
        // least once, and after that any emission rebuilds a whole ViewState from the latest value
        // of all five. The raw List cast removes type checking, so the list order must match the
        // Func5 parameter order: swapping entries would pass a CharSequence where a Boolean is
        // expected and fail at runtime with ClassCastException.
        subscription =
                Observable.unsafeCreate(new OnSubscribeCombineLatest<>(
                        (List) Arrays.asList(listen4emailMods, listen4passwordMods, paceEmail, paceRelation, progressChanges),
                        Functions.fromFunc(
                                new Func5<CharSequence, CharSequence, String, String, Boolean, ViewState>() {
                                    @Override
                                    public ViewState call(
                                            CharSequence email,
                                            CharSequence password,
                                            String emailPace,
                                            String passwordPace,
                                            Boolean showProgress) {
                                        // A fresh state per emission, so no state object is shared
                                        // between updates.
                                        ViewState state = new ViewState();
                                        state.loginText = email;
                                        state.passwordText = password;
                                        state.loginValidationMessage = emailPace;
                                        state.passwordValidationMessage = passwordPace;
                                        state.showProgress = showProgress;
                                        return state;
                                    }
                                })
                ))
                        .subscribe(new Action1<ViewState>() {
                            @Override
                            public void call(ViewState viewState) {
                                onViewStateChanged(viewState);
                            }
                        });

        passwordRestoreButton.setText(makePasswordRestoreText());
        // The restore and sign-up links only delegate to the host; neither touches the fields or
        // the progress flag.
        passwordRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interaction.gotoRestorePassword();
            }
        });
        signUpButton.setText(makeSignUpText());
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After delegating, the click casts the host to LoginActivity, so here the host
                // must be that class; any other Interaction host fails with ClassCastException on
                // click.
                interaction.gotoSignUp();
                ((LoginActivity)getActivity()).toggleLoginRegisterState(1);
            }
        });

        // Validates both fields on demand with cannotBlank false and pushes each outcome into its
        // subject, so errors and the enabled state update through the combined stream. Login goes
        // ahead only when both pass: the keyboard is hidden, progress turns true (which disables
        // the button until updateUI clears it), and the host receives the untrimmed text of both
        // fields.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean e = LoginFragment.this.validateField(email.getEditText(), Common.emailPattern, false);
                mLoginValidation.onNext( e ? null : LoginFragment.this.getString(R.string.invalid_email_address));
                final boolean p = LoginFragment.this.validateField(password.getEditText(), LoginFragment.this.interaction.getPasswordPatternFromClient(), false);
                mPasswordValidation.onNext( p ? null : LoginFragment.this.getString(R.string.invalid_password));
                if (e && p) {
                    ((IMainApp)getActivity().getApplication()).getAppServices().getPaywallService();
                    Utils.hideKeyboard((Activity)LoginFragment.this.getActivity());
                    progressChanges.onNext(true);
                    interaction.connectForLogin(new LoginHelper(email.getEditText().getText().toString(), password.getEditText().getText().toString()));
                }
            }
        });

        //SWG login button
        com.config.AppConfig localConfig = (com.config.AppConfig)((DefaultConfigManager)((IMainApp)context.getApplicationContext()).getConfigManager()).getAppConfig();
        // The config is read through the application context cast to IMainApp and
        // DefaultConfigManager. SWG stays off when the account config is absent, and then the
        // button is set to GONE and gets no click listener.
        boolean swgEnabled = false;
        AccountConfig accountConfig = localConfig.getAccountConfig();
        if (accountConfig != null) swgEnabled = accountConfig.isSwgEnabled();
        if (!swgEnabled) {
            sWGLoginButton.setVisibility(View.GONE);
        } else {
            sWGLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Provider logins skip field validation: progress turns true first, as in
                    // email login, and the host gets only the provider.
                    progressChanges.onNext(true);
                    interaction.connectForLogin(new LoginHelper(LoginHelper.Provider.GOOGLE));
                }
            });
        }

        // FB login button
        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the SWG button, the FB button is never hidden; it sets progress and hands
                // the FB provider to the host.
                progressChanges.onNext(true);
                interaction.connectForLogin(new LoginHelper(LoginHelper.Provider.FB));
            }
        });
    }

    /**
     * Lets the host report login progress: isLoading flows through progressChanges into the button
     * state and Interaction.showProgress, and a null or empty label keeps the current button text.
     * A non-empty label is written to loginButton, so this needs onViewCreated to have run.
     * Progress sent while no subscription is live is kept by the subject and replayed on the next
     * one.
     */
    public void updateUI(boolean isLoading, String label) {
        progressChanges.onNext(isLoading);
        if (!TextUtils.isEmpty(label)) {
            loginButton.setText(label);
        }
    }

    /**
     * Snapshot of the five combined values; its package-private fields are filled only by the
     * combiner in onViewCreated.
     */
    public static class ViewState {
        CharSequence loginText;
        CharSequence passwordText;
        String loginValidationMessage;
        String passwordValidationMessage;
        boolean showProgress;

        /**
         * Enabled only when both texts are non-empty, neither field has an error message and no
         * progress is showing; any error text, or showProgress true, disables the button.
         */
        public boolean isLoginButtonEnabled() {
            return !TextUtils.isEmpty(loginText) && !TextUtils.isEmpty(passwordText) && loginValidationMessage == null && passwordValidationMessage == null && showProgress == false;
        }
    }

    /**
     * Context overload doing the same cast and storage; its super call may also invoke the
     * Activity overload.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        interaction = (Interaction)context;
        this.context = context;
    }
}
