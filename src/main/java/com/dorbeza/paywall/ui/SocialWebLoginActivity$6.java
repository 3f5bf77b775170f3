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

import d.b;

class SocialWebLoginActivity$6 extends CustomTabsServiceConnection {
    public final String url;
    public final SocialWebLoginActivity activity;

    public SocialWebLoginActivity$6(SocialWebLoginActivity socialWebLoginActivity, String str) {
        super();
        this.url = str;
        this.activity = socialWebLoginActivity;
    }

    @Override
    public final void a(CustomTabsClient customTabsClient) {
        SocialWebLoginActivity socialWebLoginActivity = this.activity;
        socialWebLoginActivity.customTabsClient = customTabsClient;
        try {
            customTabsClient.a.K8(0L);
        } catch (RemoteException ignored) {
        }
        CustomTabsCallback callback = socialWebLoginActivity.new NavigationCallback();
        CustomTabsSession session = socialWebLoginActivity.customTabsClient.c(callback);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        try {
            int color = socialWebLoginActivity.obtainStyledAttributes(socialWebLoginActivity.getPackageManager().getActivityInfo(socialWebLoginActivity.getComponentName(), 0).theme, new int[]{R.attr.colorPrimaryDark}).getColor(0, -16777216);
            CustomTabColorSchemeParams.Builder colorSchemeBuilder = new CustomTabColorSchemeParams.Builder();
            Integer toolbarColor = Integer.valueOf(color | -16777216);
            colorSchemeBuilder.a = toolbarColor;
            builder.d = new CustomTabColorSchemeParams(toolbarColor).a();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = builder.a;
        intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
        builder.b();
        intent.setPackage(session.d.getPackageName());
        b callbackBinder = (b) session.c;
        Bundle bundle = new Bundle();
        bundle.putBinder("android.support.customtabs.extra.SESSION", callbackBinder);
        intent.putExtras(bundle);
        CustomTabsIntent customTabsIntent = builder.a();
        Context context = SocialWebLoginActivity.instance;
        Uri uri = Uri.parse(this.url);
        Intent launchIntent = customTabsIntent.a;
        launchIntent.setData(uri);
        context.startActivity(launchIntent, customTabsIntent.b);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
