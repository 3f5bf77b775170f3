// Stand-in for the BlueConic SDK (com.blueconic.BlueConicClient). The profile lives in memory on this
// device; events go nowhere, as no BlueConic server is reachable.
package com.blueconic;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The BlueConic client: the visitor's profile values and its events. */
public class BlueConicClient {

    private static BlueConicClient instance;

    /**
     * The id is a fresh random UUID for each client object, whereas the real SDK's profile id
     * comes from the BlueConic server and is kept across launches.
     */
    private final String profileId = UUID.randomUUID().toString();
    private final Map<String, List<String>> values = new LinkedHashMap<>();
    private final Profile profile = new Profile();

    BlueConicClient() {
    }

    /** The one client of the app. */
    public static synchronized BlueConicClient getInstance() {
        if (instance == null) {
            instance = new BlueConicClient();
        }
        return instance;
    }

    public Profile getProfile() {
        return profile;
    }

    public String getProfileId() {
        return profileId;
    }

    /** The first value stored under name, or "" if none. */
    public synchronized String getProfileValue(String name) {
        List<String> list = values.get(name);
        return list == null || list.isEmpty() ? "" : list.get(0);
    }

    public synchronized Collection<String> getProfileValues(String name) {
        List<String> list = values.get(name);
        return list == null ? Collections.<String>emptyList() : new ArrayList<>(list);
    }

    public synchronized void setProfileValue(String name, String value) {
        setProfileValues(name, Collections.singletonList(value));
    }

    public synchronized void setProfileValues(String name, Collection<?> newValues) {
        values.remove(name);
        addProfileValues(name, newValues);
    }

    public synchronized void addProfileValue(String name, String value) {
        addProfileValues(name, Collections.singletonList(value));
    }

    public synchronized void addProfileValues(String name, Collection<?> newValues) {
        List<String> list = values.get(name);
        if (list == null) {
            list = new ArrayList<>();
            values.put(name, list);
        }
        for (Object value : newValues) {
            list.add(String.valueOf(value));
        }
    }

    /** Events have no server to go to; they are logged and dropped. */
    public void createEvent(String eventType, Map<String, String> properties, Activity activity) {
        createEvent(eventType, properties);
    }

    public void createEvent(String eventType, Map<String, String> properties) {
        Log.d("BlueConic", "event dropped: " + eventType + " " + properties);
    }

    /** No plugins are ever loaded without a server, so there are none to destroy. */
    public void destroyPlugins() {
    }

    /** Profile-wide settings. */
    public static class Profile {
        private String privacyLegislation;

        public void setPrivacyLegislation(String legislation) {
            privacyLegislation = legislation;
        }
    }

    /** A dialogue plugin that the server would load for an interaction. */
    public interface Plugin {
        void init(BlueConicClient client, InteractionContext context);

        void onLoad();

        void onDestroy();
    }

    /** What a plugin gets to know about its interaction. */
    public interface InteractionContext {
        Map<String, List<String>> getParameters();

        String getInteractionId();

        String getPositionIdentifier();
    }
}
