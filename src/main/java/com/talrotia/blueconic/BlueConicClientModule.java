/*
 * Exposes the BlueConic SDK to React Native JavaScript as a native module: each bridge method
 * looks up a client and reads or writes profile values, or creates events. When no client can be
 * obtained, the read methods still answer, with an empty string or an empty list, and the write
 * methods do nothing. Click, update-values and advanced events go through the SDK's event-manager
 * singleton instead of the client. The static publishDialogueEvent, called by plugin code, sends a
 * map to JavaScript through the React context that the latest module instance stored in the static
 * helper.
 */
package com.talrotia.blueconic;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.blueconic.BlueConicClient;
import com.blueconic.BlueConicClientFactory;
import com.blueconic.plugin.events.AdvancedEvent;
import com.blueconic.plugin.events.BlueConicEventFactory;
import com.blueconic.plugin.events.BlueConicEventManager;
import com.blueconic.plugin.events.ClickEvent;
import com.blueconic.plugin.events.UpdateValuesEvent;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class BlueConicClientModule extends ReactContextBaseJavaModule {
  /**
   * Static so that the static publishDialogueEvent can reach a React context; each constructor
   * call replaces it, and it stays null until a module has been constructed.
   */
  private static BlueConicClientModuleHelper helper;
  private ReactApplicationContext reactContext;

  public BlueConicClientModule(ReactApplicationContext reactContext) {
    super(reactContext);

    this.reactContext = reactContext;
    helper = new BlueConicClientModuleHelper(reactContext);
  }

  @Override
  public String getName() {
    // Name under which JavaScript finds this module among the native modules.
    return "BlueConicClient";
  }

  @ReactMethod
  public void getProfileId(@Nonnull Promise promiseCallback) {
    var blueConicClientInstance = getBlueConicClientInstance();
    // With no client the promise resolves with an empty string; it is never rejected.
    promiseCallback.resolve(blueConicClientInstance != null ? blueConicClientInstance.getProfileId() : "");
  }

  @ReactMethod
  public void getProfileValue(@Nonnull String name, @Nonnull Promise promiseCallback) {
    // The single value is wrapped in a list, so JavaScript receives a one-element array, or an
    // empty array when no client is available.
    var values = new ArrayList<String>();

    var blueConicClientInstance = getBlueConicClientInstance();
    if (blueConicClientInstance != null) {
      var value = blueConicClientInstance.getProfileValue(name);
      values.add(value);
    }

    promiseCallback.resolve(Arguments.fromList(values));
  }

  @ReactMethod
  public void getProfileValues(@Nonnull String profileValueName, @Nonnull Promise promiseCallback) {
    var blueConicClientInstance = getBlueConicClientInstance();
    if (blueConicClientInstance != null) {
      var profileValues = blueConicClientInstance.getProfileValues(profileValueName);
      // Copied into a list so that Arguments.fromList can turn it into a JavaScript array.
      var profileValuesList = new ArrayList<>(profileValues);
      promiseCallback.resolve(Arguments.fromList(profileValuesList));
    } else {
      promiseCallback.resolve(Arguments.createArray());
    }
  }

  @ReactMethod
  public void getProfileIdWithCallback(@Nonnull Callback profileIdCallback) {
    var blueConicClientInstance = getBlueConicClientInstance();
    profileIdCallback.invoke(blueConicClientInstance != null ? blueConicClientInstance.getProfileId() : "");
  }

  @ReactMethod
  public void getProfileValueWithCallback(@Nonnull String profileValueName, @Nonnull Callback profileValueCallback) {
    var values = new ArrayList<String>();

    var blueConicClientInstance = getBlueConicClientInstance();
    if (blueConicClientInstance != null)  {
      var value = blueConicClientInstance.getProfileValue(profileValueName);
      values.add(value);
    }

    // Receives the same one-element or empty list as getProfileValue, but through a callback.
    profileValueCallback.invoke(values);
  }

  @ReactMethod
  public void getProfileValuesWithCallback(@Nonnull String profileValueName, @Nonnull Callback profileValuesCallback) {
    var blueConicClientInstance = getBlueConicClientInstance();
    if (blueConicClientInstance != null) {
      var profileValues = blueConicClientInstance.getProfileValues(profileValueName);
      // toArray yields an Object[] that fills invoke's varargs, so each value arrives as a
      // separate callback argument; the else branch passes one list argument instead.
      profileValuesCallback.invoke(profileValues.toArray());
    } else {
      profileValuesCallback.invoke(new ArrayList<String>());
    }
  }

  @ReactMethod
  public void addProfileValues(@Nonnull String name, @Nonnull ReadableArray value) {
    var blueConicClientInstance = getBlueConicClientInstance();
    if (blueConicClientInstance != null) {
      // Arguments.toList converts the JavaScript array into a Java list before it is handed to the
      // client.
      blueConicClientInstance.addProfileValues(name, Arguments.toList(value));
    }
  }

  @ReactMethod
  public void addProfileValue(@Nonnull String name, @Nonnull String value) {
    var blueConicClientInstance = getBlueConicClientInstance();
    if (blueConicClientInstance != null) {
      blueConicClientInstance.addProfileValue(name, value);
    }
  }

  @ReactMethod
  public void setProfileValues(@Nonnull String name, @Nonnull ReadableArray value) {
    var blueConicClientInstance = getBlueConicClientInstance();
    if (blueConicClientInstance != null) {
      blueConicClientInstance.setProfileValues(name, Arguments.toList(value));
    }
  }

  @ReactMethod
  public void setProfileValue(@Nonnull String name, @Nonnull String value) {
    var blueConicClientInstance = getBlueConicClientInstance();
    if (blueConicClientInstance != null) {
      blueConicClientInstance.setProfileValue(name, value);
    }
  }

  @ReactMethod
  public void registerPageView(@Nonnull String screenName) {
    var client = getBlueConicClientInstance();
    if (client != null) {
      var attributes = new HashMap<String, String>();
      // The screen name is the only attribute sent with the PAGEVIEW event.
      attributes.put("screenName", screenName);

      var currentActivity = getCurrentActivity();
      // This createEvent overload takes an Activity; when none is in the foreground, a newly
      // constructed Activity object is passed in its place.
      client.createEvent("PAGEVIEW", attributes, currentActivity != null ? currentActivity : new Activity());
    } else {
      // Reached only when getBlueConicClientInstance returned null.
      Log.e("BlueConic", "Unable to register a PAGEVIEW-event: Activity not available.");
    }
  }

  @ReactMethod
  public void registerClickEvent(@Nonnull String identifier) {
    // Published through the event-manager singleton, not the client, so this runs even when no
    // client can be obtained.
    getBlueConicEventManagerInstance().publish(new ClickEvent(identifier));
  }

  @ReactMethod
  public void registerClickEventWithContext(@Nonnull String identifier, @Nonnull ReadableArray context) {
    getBlueConicEventManagerInstance().publish(new ClickEvent(identifier, Arguments.toList(context)));
  }

  @ReactMethod
  public void registerUpdateValuesEvent(@Nonnull String profileValueName, @Nonnull String profileValueValue) {
    // The one value is wrapped in a single-element list for the event.
    var event = new UpdateValuesEvent(profileValueName, Collections.singletonList(profileValueValue));
    getBlueConicEventManagerInstance().publish(event);
  }

  @ReactMethod
  public void registerAdvancedEvent(@Nonnull String eventName, @Nonnull ReadableArray eventProperties) {
    var event = new AdvancedEvent(eventName, Arguments.toList(eventProperties));
    getBlueConicEventManagerInstance().publish(event);
  }

  @ReactMethod
  public void destroyPlugins() {
    var blueConicClientInstance = getBlueConicClientInstance();
    if (blueConicClientInstance != null) {
      blueConicClientInstance.destroyPlugins();
    }
  }

  @ReactMethod
  public void registerDialogueEvent(@Nonnull String eventName, @Nonnull String interactionId) {
    var client = getBlueConicClientInstance();
    if (client != null) {
      var attributes = new HashMap<String, String>();
      attributes.put("interactionId", interactionId);

      // Unlike registerPageView, this overload passes no Activity, and the only attribute is the
      // interaction id.
      client.createEvent(eventName, attributes);
    }
  }

  /**
   * Prefers the foreground Activity and falls back to the Application context; it returns null
   * when neither is available, which is why every client-based method checks the result.
   */
  private BlueConicClient getBlueConicClientInstance() {
    Activity currentActivity = getCurrentActivity();
    if (currentActivity != null) {
      return BlueConicClientFactory.getInstance(currentActivity);
    } else if (reactContext.getApplicationContext() instanceof Application) {
      Application application = (Application) reactContext.getApplicationContext();
      return BlueConicClientFactory.getInstance(application);
    }

    return null;
  }

  private BlueConicEventManager getBlueConicEventManagerInstance() {
    return BlueConicEventFactory.getInstance();
  }

  /**
   * Builds a flat string map in which each parameter keeps only its first value; for example,
   * {"title": ["A", "B"]} becomes title "A". interactionId and positionId are put last, so they
   * overwrite parameters with the same keys, and positionId may be null.
   */
  static void publishDialogueEvent(
    @Nonnull Map<String, List<String>> parameters,
    @Nonnull String interactionId,
    String positionId,
    String eventName
  ) {
    var parametersMap = Arguments.createMap();
    for (var parameter : parameters.entrySet()) {
      parametersMap.putString(parameter.getKey(), getParameterValue(parameter.getValue()));
    }

    parametersMap.putString("interactionId", interactionId);
    parametersMap.putString("positionId", positionId);

    // If no module has been constructed yet, the event is dropped without any error.
    if (helper != null) {
      helper.getReactContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, parametersMap);
    }
  }

  /**
   * Returns the first element, or null for a null or empty list; for example, [] gives null and
   * ["x", "y"] gives "x".
   */
  private static String getParameterValue(List<String> parameterValues) {
    if (parameterValues != null && !parameterValues.isEmpty()) {
      return parameterValues.get(0);
    }
    return null;
  }
}
