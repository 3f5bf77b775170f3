/*
 * A frameless dialog fragment that shows a headline, a message and a button label taken from the
 * app's what's-new config, each rendered as HTML. It draws over a transparent window with custom
 * animations. Back presses and the close view only call callbacks.onCancel(), and the continue
 * button is handled by AdditionalWhatsNewContinueClickListener. The host has to set callbacks for
 * dismissal to do anything.
 */
package com.dorbeza.whatsnew;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.config.AppConfig;
import com.config.WhatsNewConfig;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;

public class AdditionalWhatsNewFragment extends DialogFragment {

    public Button continueButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getTheme() in onCreateDialog returns this theme, so it must be set here, before the
        // dialog is created.
        int style = DialogFragment.STYLE_NO_FRAME, theme = R.style.WhatsNewDialog;
        setStyle(style, theme);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back does not cancel the dialog by itself; it only notifies callbacks, which decide
        // whether to dismiss.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (callbacks != null) callbacks.onCancel();
            }
        };
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_additional_whatsnew_dialog, container, false);
        getDialog().setCancelable(true);
        // A fully transparent window background leaves only the layout's own shapes visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().getWindow().setWindowAnimations(R.style.WhatsNewAnimation);

        // Assumes the application implements IMainApp, backed by a DefaultConfigManager holding an
        // AppConfig; any other setup fails the casts with ClassCastException.
        WhatsNewConfig config = ((AppConfig) ((DefaultConfigManager)((IMainApp)getContext()
                .getApplicationContext()).getConfigManager()).getAppConfig()).getWhatsNewConfig();

        TextView headline = (TextView) view.findViewById(R.id.headline);
        headline.setText(Html.fromHtml(config.getHeadline(), Html.FROM_HTML_MODE_LEGACY));
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(Html.fromHtml(config.getMessage(), Html.FROM_HTML_MODE_LEGACY));
        Button button = (Button) view.findViewById(R.id.continueButton);
        // This is the same view that onViewCreated later stores as continueButton.
        button.setText(Html.fromHtml(config.getButtonText(), Html.FROM_HTML_MODE_LEGACY));

        return view;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        continueButton = (Button) view.findViewById(R.id.continueButton);
        View close = view.findViewById(R.id.whats_new_close);
        // The continue handler casts callbacks to AdditionalWhatsNewCancelCallbacks; callbacks of any other type
        // throw ClassCastException on tap.
        continueButton.setOnClickListener(new AdditionalWhatsNewContinueClickListener(this));
        close.setOnClickListener(new CancelListener());
    }

    /**
     * When callbacks is null, back, close and cancel do nothing, and the dialog stays open.
     */
    public WhatsNewDialogCallbacks callbacks;

    public interface WhatsNewDialogCallbacks {
        void onCancel();
    }

    public class CancelListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            if (callbacks != null) callbacks.onCancel();
        }
    }
}
