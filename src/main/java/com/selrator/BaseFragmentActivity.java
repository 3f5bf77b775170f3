/*
 * Subclasses name one container view, and every fragment call looks that container up again.
 * Because of this, the AndroidX and framework fragment managers share the container, and each
 * openFragment clears the other manager's fragment before it replaces. Transactions and dialogs
 * are committed allowing state loss and are skipped once the activity is finishing. Late calls
 * therefore never throw, but a change made after the state is saved may be missing after a
 * restore. Both dialogs sit in the framework fragment manager under fixed tags and are built by
 * dialog(), which packs their texts and a request code into the arguments.
 */
package com.selrator;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.spreedinc.providers.talrotia.ladailynews.R;

/**
 * An activity that shows one fragment at a time in its container view: openFragment replaces the
 * shown fragment (AndroidX or framework; on the back stack if asked), and the toolbar gets the
 * screen's title. It also shows the progress and confirmation dialogs (GenericDialogFragment,
 * whose actions go to the activity when it implements GenericDialogFragment.Interaction).
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    /**
     * These are the tags of the dialogs in the framework fragment manager.
     * openProgressDialogFragment looks up the progress tag both to avoid adding a second dialog
     * and to find the one to dismiss.
     */
    private static final String TAG_PROGRESS = "progress_dialog";
    private static final String TAG_CONFIRMATION = "confirmation_dialog";

    /** A fragment that names itself in the fragment manager. */
    public interface FragmentInfoProvider {
        /**
         * openFragment uses this value as both the fragment's tag and the name of its back stack
         * entry. A fragment that does not implement this gets neither.
         */
        String getFragmentTag();
    }

    /** The id of the view the fragments go in. */
    public abstract int getFragmentContainerViewId();

    /** The fragment shown in the container, or null. */
    public Fragment getCurrentSupportFragment() {
        return getSupportFragmentManager().findFragmentById(getFragmentContainerViewId());
    }

    /** The framework fragment shown in the container, or null. */
    public android.app.Fragment getCurrentAppFragment() {
        return getFragmentManager().findFragmentById(getFragmentContainerViewId());
    }

    /**
     * Opens an AndroidX fragment, and does nothing once the activity is finishing. For example, a
     * framework fragment that is shown is removed first, then the new fragment replaces whatever
     * AndroidX fragment holds the container.
     */
    public void openFragment(Fragment fragment, boolean addToBackStack) {
        if (isFinishing()) {
            return;
        }
        // Both managers put their views into the same container, so a framework fragment left
        // there would stay visible beside the new one. Its removal is a separate transaction and
        // is never on the back stack, so going back does not restore it.
        android.app.Fragment shown = getCurrentAppFragment();
        if (shown != null) {
            getFragmentManager().beginTransaction().remove(shown).commitAllowingStateLoss();
        }
        // A null tag leaves the fragment untagged and, further down, gives an unnamed back stack
        // entry.
        String tag = fragment instanceof FragmentInfoProvider ? ((FragmentInfoProvider) fragment).getFragmentTag() : null;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(getFragmentContainerViewId(), fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // Allowing state loss means a call after onSaveInstanceState does not throw, but the
        // change may then be missing after the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /** Same as {@link #openFragment(Fragment, boolean)}, for a framework fragment. */
    public void openFragment(android.app.Fragment fragment, boolean addToBackStack) {
        if (isFinishing()) {
            return;
        }
        // This mirrors the AndroidX case: any AndroidX fragment in the container is removed first,
        // so only the framework fragment shows.
        Fragment shown = getCurrentSupportFragment();
        if (shown != null) {
            getSupportFragmentManager().beginTransaction().remove(shown).commitAllowingStateLoss();
        }
        String tag = fragment instanceof FragmentInfoProvider ? ((FragmentInfoProvider) fragment).getFragmentTag() : null;
        android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(getFragmentContainerViewId(), fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /** Makes the layout's toolbar the action bar, with an up button and title (none when empty). */
    public void initToolbar(String title) {
        // A layout without a view of this id gets no action bar change and no up listener.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is set even when it is hidden; a null or empty title only turns its
            // display off.
            actionBar.setDisplayShowTitleEnabled(!TextUtils.isEmpty(title));
            actionBar.setTitle(title);
        }
        // setSupportActionBar wires the navigation button to the home menu item. This listener
        // must therefore be set after it, so that the up arrow acts as back instead.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Colours the status bar like the toolbar, with dark icons over a light toolbar and light ones
     * over a dark toolbar.
     */
    public void setStatusBarContrast(View toolbar) {
        Window window = getWindow();
        Drawable background = toolbar == null ? null : toolbar.getBackground();
        // Only a plain colour background can be read. A gradient, any other drawable, a null
        // background or a missing toolbar leaves the status bar as it is.
        if (window == null || !(background instanceof ColorDrawable)) {
            return;
        }
        int color = ((ColorDrawable) background).getColor();
        window.setStatusBarColor(color);
        // Light means dark icons. For example, white 0xFFFFFFFF has luminance 1.0, so the icons
        // turn dark, while black has luminance 0, so they stay light. A fully transparent colour
        // always counts as dark, whatever its RGB values.
        boolean light = Color.alpha(color) > 0 && ColorUtils.calculateLuminance(color) > 0.5;
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(light);
    }

    /** Shows the progress dialog, or takes it down. */
    public void openProgressDialogFragment(boolean show) {
        // Looking the dialog up by its tag is what keeps a second progress dialog from being added
        // while one is shown.
        android.app.Fragment shown = getFragmentManager().findFragmentByTag(TAG_PROGRESS);
        if (!show) {
            // Only a GenericDialogFragment under the tag is dismissed, and dismissing while
            // allowing state loss lets this run after the state is saved.
            if (shown instanceof GenericDialogFragment) {
                ((GenericDialogFragment) shown).dismissAllowingStateLoss();
            }
        } else if (shown == null && !isFinishing()) {
            // The progress dialog has no texts, so dialog() gives it request code 1.
            dialog(GenericDialogFragment.MessageType.PROGRESS, null, null, null, null)
                    .show(getFragmentManager(), TAG_PROGRESS);
        }
    }

    /**
     * Shows a message with up to two actions. The chosen action's label is reported with request 0
     * when the dialog offers a choice of two actions, with request 1 when it only acknowledges.
     */
    public void openConfirmationDialogFragment(String title, String message, String positive, String negative) {
        if (isFinishing()) {
            return;
        }
        dialog(GenericDialogFragment.MessageType.CONFIRMATION, title, message, positive, negative)
                .show(getFragmentManager(), TAG_CONFIRMATION);
    }

    /**
     * Both dialogs are built here, so their argument keys stay in one place.
     */
    private GenericDialogFragment dialog(GenericDialogFragment.MessageType type, String title, String message,
                                         String positive, String negative) {
        Bundle args = new Bundle();
        // The type is stored as its ordinal, so the stored number follows the order of
        // MessageType's constants.
        args.putInt("GenericDialogFragment.arg_msg_type", type.ordinal());
        args.putString("GenericDialogFragment.arg_title", title);
        args.putString("GenericDialogFragment.arg_msg", message);
        args.putString("GenericDialogFragment.arg_action_pos", positive);
        args.putString("GenericDialogFragment.arg_action_neg", negative);
        // For example, "Delete" and "Cancel" give 0, while "OK" with a null or empty negative
        // gives 1, as does the progress dialog with no actions at all.
        args.putInt("GenericDialogFragment.arg_action_req_code",
                !TextUtils.isEmpty(positive) && !TextUtils.isEmpty(negative) ? 0 : 1);
        GenericDialogFragment dialog = new GenericDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }
}
