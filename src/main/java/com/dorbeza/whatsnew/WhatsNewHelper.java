/*
 * Decides whether to show the main or the follow-up what's-new dialog. show() uses resource flags,
 * a forced date and a per-version preference, while shouldShow() uses the remote config, a
 * per-config-id show count and a cooldown. Both methods call pause() before adding a fragment,
 * which dismisses any dialog still visible. The fragment fields keep the latest instances so that
 * pause() and markAdditionalShown() can dismiss them later.
 */
package com.dorbeza.whatsnew;

import android.content.SharedPreferences;
import android.os.Handler;

import androidx.fragment.app.FragmentTransaction;

import com.config.AppConfig;
import com.config.WhatsNewConfig;
import com.dorbeza.activities.MainActivity;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Decides when the main and follow-up dialogs appear and records views in preferences. context (the
 * preferences) and activity must be set before any call.
 */
public class WhatsNewHelper {

    public WhatsNewFragment whatsNewFragment;
    public AdditionalWhatsNewFragment additionalFragment;
    public SharedPreferences context;
    public MainActivity activity;

    /**
     * Increments the count under a key suffixed with the config id (id 7 gives
     * "key_additional_whats_new_times_shown7", and a stored 2 becomes 3), then stamps the current
     * time. The time key has no id, so the cooldown applies across configs.
     */
    public static void markAdditionalShown(WhatsNewHelper x) {
        WhatsNewConfig config = ((AppConfig) ((DefaultConfigManager)((IMainApp)x.activity
                .getApplicationContext()).getConfigManager()).getAppConfig()).getWhatsNewConfig();
        int config_id = config.getId();
        SharedPreferences shared = x.context;
        String key = "key_additional_whats_new_times_shown";
        key += config_id;
        x.context.edit().putInt(key, shared.getInt(key, 0) + 1).apply();
        x.context.edit().putLong("key_additional_whats_new_shown_date", new Date().getTime()).apply();

        if (x.additionalFragment != null) {
            x.additionalFragment.dismiss();
        }
    }

    public final boolean shouldShow() {
        SharedPreferences preferences = this.context;
        MainActivity activity = this.activity;
        WhatsNewConfig config = ((AppConfig) ((DefaultConfigManager)((IMainApp)activity.getApplicationContext())
                .getConfigManager()).getAppConfig()).getWhatsNewConfig();
        int times_to_show = config.getTimesToShow();
        if (!config.isEnabled()) return false;

        // A times_to_show of 0 means no limit. Otherwise, with a limit of 3 and 3 shows recorded,
        // the dialog is skipped.
        int times_shown = preferences.getInt("key_additional_whats_new_times_shown" + config.getId(), 0);
        if (times_to_show != 0 && times_shown >= times_to_show)
            return false;

        long shown_date = preferences.getLong("key_additional_whats_new_shown_date", 0L);
        // For example, a 3600 s cooldown with the last show 30 minutes ago gives 1,800,000 ≤
        // 3,600,000 ms, so nothing is shown. A missing date reads as 0 and passes.
        long cool_down = config.getCoolDownSeconds() * 1000;
        long now = new Date().getTime();
        if (now - shown_date <= cool_down) return false;

        pause();

        Handler handler = new Handler();
        final int ONE_SECOND = 1000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, ONE_SECOND);

        additionalFragment = new AdditionalWhatsNewFragment();
        additionalFragment.callbacks = new AdditionalWhatsNewCancelCallbacks(this);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(additionalFragment, "additional_whatsnew_dialog");
        // commitNow adds the fragment before the method returns true; it throws
        // IllegalStateException if the activity has already saved its state.
        transaction.commitNow();
        return true;
    }

    /**
     * Exits early when the resource flag disables the dialog.
     */
    public final void show() {
        SharedPreferences preferences = this.context;
        MainActivity activity = this.activity;
        if (!activity.getResources().getBoolean(R.bool.whats_new_dialog_enabled)) return;
        /* Conditions to show what's new
        Once per version specified in resources
        Forced show after a certain date
        */
        Date now = Calendar.getInstance().getTime();
        // The month abbreviation is parsed in English, whatever the device language.
        DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        Date date;
        try {
            // If parsing fails, the current time is used instead of the configured date.
            date = formatter.parse(activity.getString(R.string.whats_new_dialog_delay_show_date));
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }

        // With no stored timestamp this reads 0, so any forced date already in the past is enough.
        long disableDate = preferences.getLong("key_whats_new_shown_date", 0);

        // Shows the dialog if the forced date has passed and is later than the stored timestamp,
        // or if the version flag is still false. Version 0 uses the plain "key_whats_new_shown"
        // key, while for example version 5 reads "key_whats_new_shown_version5".
        if ((date.getTime() > disableDate && date.getTime() <= now.getTime()) || (
                (activity.getResources().getInteger(R.integer.whats_new_version) == 0) ? !preferences.getBoolean("key_whats_new_shown", false) :
                        !preferences.getBoolean("key_whats_new_shown_version" + activity.getResources().getInteger(R.integer.whats_new_version), false))) {

            pause();
            whatsNewFragment = new WhatsNewFragment();
            whatsNewFragment.callbacks = new WhatsNewCancelCallbacks(this);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(whatsNewFragment, "whatsnew_dialog");
            // Unlike shouldShow, this commit does not throw after state is saved, but the added
            // dialog may be lost.
            transaction.commitAllowingStateLoss();
        }

    }

    /**
     * Dismisses only fragments that exist and are not hidden; either field may still be null.
     */
    public final void pause() {
        if (whatsNewFragment != null && !whatsNewFragment.isHidden())
            whatsNewFragment.dismiss();
        if (additionalFragment != null && !additionalFragment.isHidden())
            additionalFragment.dismiss();
    }

}
