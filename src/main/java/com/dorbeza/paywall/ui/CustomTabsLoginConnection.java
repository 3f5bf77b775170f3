/*
 * Opens the sign-in URL in a Custom Tab once the browser's Custom Tabs service is bound. On
 * connection it stores the client on SocialWebLoginActivity, warms the browser up, and opens a
 * session whose navigation events go to the activity's NavigationCallback. It then colors the
 * toolbar from the activity theme and starts the tab; disconnecting does nothing.
 */
package com.dorbeza.paywall.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.spreedinc.providers.talrotia.ladailynews.R;

class CustomTabsLoginConnection extends CustomTabsServiceConnection {
    public final String url;
    public final SocialWebLoginActivity activity;

    public CustomTabsLoginConnection(SocialWebLoginActivity socialWebLoginActivity, String str) {
        super();
        this.url = str;
        this.activity = socialWebLoginActivity;
    }

    @Override
    public final void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
        SocialWebLoginActivity socialWebLoginActivity = this.activity;
        socialWebLoginActivity.customTabsClient = customTabsClient;
        try {
            // A failed warmup is ignored, since warmup only prepares the browser and the tab still
            // opens without it.
            customTabsClient.warmup(0L);
        } catch (RuntimeException ignored) {
        }
        CustomTabsCallback callback = socialWebLoginActivity.new NavigationCallback();
        CustomTabsSession session = socialWebLoginActivity.customTabsClient.newSession(callback);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        try {
            // colorPrimaryDark is read from the theme in the activity's manifest entry; when the
            // theme lacks it, getColor returns the fallback constant given here.
            int color = socialWebLoginActivity.obtainStyledAttributes(socialWebLoginActivity.getPackageManager().getActivityInfo(socialWebLoginActivity.getComponentName(), 0).theme, new int[]{R.attr.colorPrimaryDark}).getColor(0, -16777216);
            CustomTabColorSchemeParams.Builder colorSchemeBuilder = new CustomTabColorSchemeParams.Builder();
            Integer toolbarColor = Integer.valueOf(color | -16777216);
            colorSchemeBuilder.setToolbarColor(toolbarColor);
            builder.setDefaultColorSchemeParams(colorSchemeBuilder.build());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        builder.setShowTitle(true);
        builder.setUrlBarHidingEnabled(true);
        builder.setSession(session);
        CustomTabsIntent customTabsIntent = builder.build();
        // The tab is started from the static SocialWebLoginActivity.instance, not from the
        // activity field, so that static must be set by the time the service connects.
        Context context = SocialWebLoginActivity.instance;
        Uri uri = Uri.parse(this.url);
        Intent launchIntent = customTabsIntent.intent;
        // Setting the data and passing startAnimationBundle opens the tab the way
        // CustomTabsIntent.launchUrl does, but from the Context chosen above.
        launchIntent.setData(uri);
        context.startActivity(launchIntent, customTabsIntent.startAnimationBundle);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
