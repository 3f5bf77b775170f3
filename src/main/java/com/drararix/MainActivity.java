/*
 * Hosts the React Native UI: it names the JS root component, gives it launch options read from
 * string resources, and mounts it in a gesture-handler-enabled root view. On creation it starts
 * crash reporting, Comscore analytics and Outbrain. Configuration changes are rebroadcast as an
 * Intent so other receivers can react.
 */
package com.drararix;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.outbrain.OBSDK.Outbrain;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends ReactActivity {

    private static final String TAG = String.format("%s.%s", "NEWS_Debug", "Main Activity");

    @Override
    protected String getMainComponentName() {
        // Must match the name the JavaScript bundle registers its root component under, or there
        // is nothing to mount.
        return "nativeApp";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
          return new ReactActivityDelegate(this, getMainComponentName()) {
              @Override
              protected Bundle getLaunchOptions() {
                  // Each resource string is stored under a fixed key; the JS side receives the
                  // bundle as the initial props of its root component.
                  Bundle bundle = new Bundle();
                  String baseUrl = getApplicationContext().getString(R.string.base_url);
                  String configSource = getApplicationContext().getString(R.string.config_source);
                  String twitterConsumer = getApplicationContext().getString(R.string.twitter_consumer);
                  String twitterConsumerSecret = getApplicationContext().getString(R.string.twitter_consumer_secret);
                  String twitterToken = getApplicationContext().getString(R.string.twitter_token);
                  String twitterTokenSecret = getApplicationContext().getString(R.string.twitter_token_secret);

                  bundle.putString("baseUrl", baseUrl);
                  bundle.putString("configSource", configSource);
                  bundle.putString("twitterConsumer", twitterConsumer);
                  bundle.putString("twitterConsumerSecret", twitterConsumerSecret);
                  bundle.putString("twitterToken", twitterToken);
                  bundle.putString("twitterTokenSecret", twitterTokenSecret);
                  return bundle;
              }

              @Override
              protected ReactRootView createRootView() {
                 // Gestures from react-native-gesture-handler only work inside this root view
                 // type, so it replaces the default ReactRootView.
                 return new RNGestureHandlerEnabledRootView(MainActivity.this);
              }
          };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Only receivers registered for this exact action get the new Configuration, which travels
      // as a Parcelable extra.
      Intent intent = new Intent("onConfigurationChanged");
      intent.putExtra("newConfig", newConfig);
      this.sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        final PublisherConfiguration publisherConfiguration = new PublisherConfiguration.Builder()
            .publisherId("YOUR_COMSCORE_PUBLISHER_ID")
            .build();
        // The publisher configuration is added before Analytics.start so the started session
        // reports to it.
        Analytics.getConfiguration().addClient(publisherConfiguration);
        Analytics.start(getApplicationContext());

        Outbrain.register(getApplicationContext(), "YOUR_OUTBRAIN_PARTNER_KEY");
        // Test mode comes from a boolean resource, so each build can set it through a resource
        // override.
        Outbrain.setTestMode(getResources().getBoolean(R.bool.com_outbrain_test_mode));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
