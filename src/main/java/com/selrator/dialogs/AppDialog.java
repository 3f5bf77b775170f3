/*
 * A dialog fragment with no title that cannot be cancelled. It shows either a rate-this-app prompt
 * or an update-app prompt in one shared layout, chosen by the screen type in its arguments. The
 * rate prompt shows a "don't ask again" checkbox only when a preference file name argument is
 * present. Both prompts attach listener objects, built with this fragment, to the yes and not-now
 * buttons.
 */
package com.selrator.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.spreedinc.providers.talrotia.ladailynews.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AppDialog extends DialogFragment {

    public static final int TYPE_RATE_THIS_APP = 0;
    public static final int TYPE_UPDATE_APP = 1;

    /**
     * Argument keys the caller must set in the fragment's arguments before it is shown.
     */
    private static final String KEY_PREF_FILE_NAME = "param_pref_file_name";
    private static final String KEY_SCREEN_TYPE = "param_screenType";

    @ScreenType
    public int screenType;

    /**
     * SOURCE retention makes this an annotation-time check only. At runtime any int can be stored
     * in screenType.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_RATE_THIS_APP, TYPE_UPDATE_APP})
    public @interface ScreenType {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and taps outside do not close the dialog, so it can only close through the
        // button listeners.
        setCancelable(false);
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the dialog's content is set, which is why it happens here
        // rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_update_app_dialog, container, /* attachToRoot= */ false);

        TextView notNowBtn = fragmentView.findViewById(R.id.not_now_button);
        TextView yesBtn = fragmentView.findViewById(R.id.yes_button);
        TextView messageTxt = fragmentView.findViewById(R.id.message);
        CheckBox notShowCheckBox = fragmentView.findViewById(R.id.dont_ask_again_checkbox);

        Bundle args = getArguments();
        // Arguments must be present or this line throws NullPointerException. A missing
        // screen-type key reads as 0, which selects the rate prompt.
        screenType = args.getInt(KEY_SCREEN_TYPE);
        // Any other value matches no case, so the checkbox and texts stay as the layout defines
        // them, while both buttons still get listeners.
        switch (screenType) {
            case AppDialog.TYPE_RATE_THIS_APP:
                String prefFileName = args.getString(KEY_PREF_FILE_NAME);
                if (prefFileName != null) {
                    notShowCheckBox.setVisibility(View.VISIBLE);
                    notShowCheckBox.setOnCheckedChangeListener(new DontAskAgainCheckedListener(this, prefFileName));
                } else {
                    notShowCheckBox.setVisibility(View.GONE);
                }
                messageTxt.setText(getString(R.string.rate_app_msg));
                notNowBtn.setText(getString(R.string.rate_app_no_thanks));
                yesBtn.setText(getString(R.string.rate_app_rateit));
                break;

            case AppDialog.TYPE_UPDATE_APP:
                notShowCheckBox.setVisibility(View.GONE);
                messageTxt.setText(getString(R.string.update_app_dialog_message_text));
                notNowBtn.setText(getString(R.string.update_app_dialog_not_now));
                yesBtn.setText(getString(R.string.update_app_dialog_download));
                break;
        }

        yesBtn.setOnClickListener(new OpenStorePageClickListener(this));

        notNowBtn.setOnClickListener(new NotNowClickListener(this));

        return fragmentView;
    }
}
