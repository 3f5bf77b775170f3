/*
 * Builds a dialog from its fragment arguments, where an int message type chooses between two
 * kinds. PROGRESS gives a bare spinner on a transparent window. CONFIRMATION gives an alert with
 * an optional title, an optional message and up to two buttons. Button clicks pass the request id
 * and the clicked button's label to the listener. The listener is the host when it implements
 * Interaction, and it is cleared again on detach. Neither dialog closes on a touch outside it.
 */
package com.selrator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.spreedinc.providers.talrotia.ladailynews.R;

/**
 * Displays a generic progress or confirmation dialog.
 * The request id is passed back to the listener together with the chosen action.
 */
public class GenericDialogFragment extends DialogFragment {

    /**
     * Set in onAttach only when the host implements Interaction; it stays null otherwise and after
     * onDetach, and button clicks then report nothing.
     */
    public Interaction listener;

    /**
     * The Interface Interaction.
     */
    public interface Interaction {

        /**
         * Callback when the app has an action to perform after the dialog
         *
         * @param requestId the request id
         * @param tag       the tag
         */
        void onDialogAction(int requestId, String tag);
    }

    /**
     * The MessageType.
     */
    public enum MessageType {
        CONFIRMATION, PROGRESS
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Interaction) {
            listener = (Interaction) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This Activity overload covers platform versions that predate onAttach(Context); where
        // both overloads run, they assign the same listener.
        if (activity instanceof Interaction) {
            listener = (Interaction) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        if(arguments == null) {
            throw new IllegalArgumentException("No arguments to construct dialog! Use newInstance(...) to construct dialog.");
        }

        final Activity activity = getActivity();
        // Without an activity no dialog can be built, so the method falls through to return null.
        if(activity != null) {
            // The type is stored as its enum ordinal. A missing key defaults to CONFIRMATION (0),
            // and an ordinal outside 0 to 1 throws ArrayIndexOutOfBoundsException.
            final MessageType type = MessageType.values()[arguments.getInt("GenericDialogFragment.arg_msg_type", MessageType.CONFIRMATION.ordinal())];

            if(type == MessageType.PROGRESS) {
                // ProgressDialog.show displays the dialog at once; its content is then swapped for
                // the progress_bar layout on a transparent background.
                final ProgressDialog progressDialog = ProgressDialog.show(activity, null, null);
                Window dialogWindow = progressDialog.getWindow();
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                progressDialog.setContentView(R.layout.progress_bar);
                progressDialog.setCanceledOnTouchOutside(false);
                return progressDialog;

            } else if (type == MessageType.CONFIRMATION) {
                final String title = arguments.getString("GenericDialogFragment.arg_title");
                final String msg = arguments.getString("GenericDialogFragment.arg_msg");
                final String posAction = arguments.getString("GenericDialogFragment.arg_action_pos");
                final String negAction = arguments.getString("GenericDialogFragment.arg_action_neg");
                // Defaults to 0 when the caller stored no request code.
                final int actionRequestId = arguments.getInt("GenericDialogFragment.arg_action_req_code");

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Empty or null title and message are skipped, so the alert shows only the parts
                // that were provided.
                if(!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }

                if(!TextUtils.isEmpty(msg)) {
                    builder.setMessage(msg);
                }

                if(!TextUtils.isEmpty(posAction)) {
                    builder.setPositiveButton(posAction, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onDialogAction(actionRequestId, posAction);
                            }
                        }
                    });
                }

                // A negative button is added when a negative label exists. When neither label
                // exists, a fallback "Close" button is added, so the alert always has a way out.
                // For example, pos "OK" with no neg shows only OK, while no labels at all shows
                // only Close.
                if (!TextUtils.isEmpty(negAction) || (TextUtils.isEmpty(posAction) && TextUtils.isEmpty(negAction))) {
                    final String negLabel = !TextUtils.isEmpty(negAction) ? negAction : "Close";
                    builder.setNegativeButton(negLabel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                // Reports the label actually shown, so a click on the fallback
                                // button arrives with the tag "Close".
                                listener.onDialogAction(actionRequestId, negLabel);
                            }
                        }
                    });
                }

                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                return alertDialog;
            }
        }

        // Reached only when there is no activity, since PROGRESS and CONFIRMATION cover both enum
        // values.
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so callbacks stop once the fragment has left its activity.
        listener = null;
    }
}
