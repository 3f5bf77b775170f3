/*
 * A frameless dialog fragment for the main what's-new screen, drawn from a fixed layout over a
 * transparent, animated window. Back, the underlined cancel button and the close view all call
 * callbacks.onCancel(). Continue is delegated to WhatsNewContinueClickListener.
 */
package com.dorbeza.whatsnew;

import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.spreedinc.providers.talrotia.ladailynews.R;

public class WhatsNewFragment extends DialogFragment {

    public Button continueButton;
    public Button cancelButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_FRAME, theme = R.style.WhatsNewDialog;
        setStyle(style, theme);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back only notifies callbacks and does not cancel the dialog on its own.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (callbacks != null) callbacks.onCancel();
            }
        };
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whatsnew_dialog, container, false);
        getDialog().setCancelable(true);
        // A transparent window leaves only the layout's own background visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().getWindow().setWindowAnimations(R.style.WhatsNewAnimation);
        return view;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        continueButton = (Button) view.findViewById(R.id.continueButton);
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        View close = view.findViewById(R.id.whats_new_close);
        // The continue handler casts callbacks to WhatsNewCancelCallbacks; any other type throws on tap.
        continueButton.setOnClickListener(new WhatsNewContinueClickListener(this));
        // Adds underlining while keeping the button's existing paint flags.
        cancelButton.setPaintFlags(cancelButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        cancelButton.setOnClickListener(new CancelListener());
        // Close behaves exactly like cancel, each with its own listener instance.
        close.setOnClickListener(new CancelListener());
    }

    /**
     * Must be set before the dialog is shown; while it is null, back, cancel and close do nothing.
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
