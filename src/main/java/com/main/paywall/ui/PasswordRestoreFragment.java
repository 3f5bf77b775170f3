/*
 * Runs a password-reset request screen where the user enters an email and a valid submit hands
 * that email to the host. Text changes and blur-triggered checks are joined with combineLatest
 * into a ViewState, which only toggles the submit button: it is enabled while the text is
 * non-empty and has no error. mEmailValidations is the shared channel through which edits clear
 * the error and clicks set it. Once the request is done, the host calls
 * submittedEmailForPassportRestore to swap the form for the success panel.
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
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.main.paywall.TextFormatter;
import com.main.paywall.util.Common;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.design.widget.AutoResetTextInputLayout;
import com.selrator.utils.RxBindings;
import com.selrator.utils.Utils;

import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Functions;
import rx.internal.operators.OnSubscribeCombineLatest;
import rx.subjects.BehaviorSubject;

public class PasswordRestoreFragment extends Fragment {


    private AutoResetTextInputLayout emailView;
    private Interaction interaction;
    /**
     * Current email error, or null. Text edits push null into it, submit clicks push their check
     * result, and blur results are merged in beside it. Starting at null lets combineLatest emit
     * without waiting for a check.
     */
    private BehaviorSubject<String> mEmailValidations = BehaviorSubject.create((String) null);
    private Subscription subscription;
    private View submitContainer;

    /**
     * Host contract; onAttach casts the host to this type, so a host that lacks it fails on
     * attach.
     */
    public interface Interaction {
        void gotoLogin();
        void cancelRegistration();
        void setTitle(String title);
        void gotoSignUp();
        void submitEmailForPasswordRestore(String email);
    }

    public PasswordRestoreFragment() {

    }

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
     * Snapshot of the latest text and error message; submit is enabled only for non-empty text
     * with a null message.
     */
    public class ViewState {
        CharSequence emailText;
        String emailValidationMessage;

        public boolean isSubmitEnabled() {
            return !TextUtils.isEmpty(emailText) && emailValidationMessage == null;
        }
    }

    /**
     * Checks the email and, on failure, writes the error straight onto the layout as well as
     * returning false; empty text, or text that does not fully match Common.emailPattern, fails. A
     * pass leaves any error already on the layout unchanged.
     */
    private boolean validateEmail() {
        CharSequence value = "";
        if (emailView.getEditText() != null) {
            value = emailView.getEditText().getText();
        }

        boolean empty = TextUtils.isEmpty(value);
        if (empty || !Common.emailPattern.matcher(value).matches()) {
            emailView.setError(getString(R.string.invalid_email_address));
            return false;
        }
        return true;
    }

    private View submitView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Utils.checkImplements(context, Interaction.class);
        this.interaction = (Interaction)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((IMainApp)this.getActivity().getApplication()).getAppServices().getPaywallService();
        return inflater.inflate(R.layout.fragment_password_restore, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // setTitle(null) must run before interaction is cleared, or it would throw
        // NullPointerException. The subscription ends here because this class has no onDestroyView
        // teardown.
        interaction.setTitle(null);
        interaction = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailView = (AutoResetTextInputLayout)view.findViewById(R.id.email_input_layout);
        submitContainer = view.findViewById(R.id.submit_container);
        successContainer = view.findViewById(R.id.success_container);
        submitView = view.findViewById(R.id.action_submit);

        // Each new view starts on the form with the success panel hidden, even after an earlier
        // successful submit.
        submitContainer.setVisibility(View.VISIBLE);
        successContainer.setVisibility(View.GONE);
        // On a valid email the error is cleared, the keyboard hidden and the untrimmed text sent
        // to the host. On failure the message pushed into the subject disables submit until the
        // next edit pushes null.
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PasswordRestoreFragment.this.validateEmail()) {
                    PasswordRestoreFragment.this.mEmailValidations.onNext(null);
                    Utils.hideKeyboard(getActivity());
                    interaction.submitEmailForPasswordRestore(emailView.getEditText().getText().toString());
                }
                else {
                    PasswordRestoreFragment.this.mEmailValidations.onNext(getString(R.string.invalid_email_address));
                }
            }
        });
        View cancelView = view.findViewById(R.id.action_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interaction.cancelRegistration();
            }
        });
        // The click listener works for any view type, but the underlined text is applied only when
        // the view is a TextView.
        if (cancelView instanceof TextView) {
            TextFormatter.TextStyle textStyle = new TextFormatter.TextStyle(getActivity().getColor(R.color.underline), false, 0, true);
            ((TextView) cancelView).setText(new TextFormatter().parts(getString(R.string.login_restore_cancel)).format(textStyle));
        }

        View loginStrip = view.findViewById(R.id.action_login);
        loginStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interaction.gotoLogin();
            }
        });

        TextView signUpButton = (TextView) view.findViewById(R.id.action_sign_up);
        signUpButton.setText(makeSignUpText());
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interaction.gotoSignUp();
            }
        });
        // Every edit clears the pending error, so submit can re-enable as soon as the user types.
        Observable<CharSequence> listen4EmailChanges = RxBindings.textChanges(emailView.getEditText()).doOnNext(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence email) {
                mEmailValidations.onNext(null);
            }
        });
        // Validates only on loss of focus. The filter drops focus gains, so the map always
        // receives false and re-runs validateEmail, which also sets the layout error.
        Observable<String> validateEmail =
                RxBindings.focusChanges(emailView.getEditText())
                        .filter(new Func1<Boolean, Boolean>() {
                            public Boolean call(Boolean isFocused) {
                                return !isFocused;
                            }
                        })
                        .map(new Func1<Boolean, String>() {
                            public String call(Boolean isFocused) {
                                if (PasswordRestoreFragment.this.validateEmail()) {
                                    return null;
                                }
                                return getString(R.string.invalid_email_address);
                            }
                        })
                        .mergeWith(mEmailValidations);


        // Submit keeps its layout state until both sources have emitted, and afterwards each
        // emission recomputes isSubmitEnabled. Because of the raw List cast, the list order must
        // match the Func2 parameters: text first, message second.
        subscription = Observable.unsafeCreate(new OnSubscribeCombineLatest<>(
                (List) Arrays.asList(listen4EmailChanges, validateEmail),
                Functions.fromFunc(new Func2<CharSequence, String, ViewState>() {
                                    @Override
                                    public ViewState call(
                                            CharSequence email,
                                            String emailPace) {
                                        ViewState state = new ViewState();
                                        state.emailText = email;
                                        state.emailValidationMessage = emailPace;
                                        return state;
                                    }
                                })
        ))
                .subscribe(new Action1<ViewState>() {
                    @Override
                    public void call(ViewState viewState) {
                        submitView.setEnabled(viewState.isSubmitEnabled());
                    }
                });
    }

    private View successContainer;
    /**
     * Called by the host after a successful request. It needs onViewCreated to have run, since
     * both containers are null before that.
     */
    public void submittedEmailForPassportRestore() {
        submitContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Activity overload doing the same check and cast as the Context overload; on an activity host
     * both may run and store the same object.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Utils.checkImplements(activity, Interaction.class);
        this.interaction = (Interaction)activity;
    }
}
