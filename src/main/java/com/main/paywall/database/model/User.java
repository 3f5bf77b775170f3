package com.main.paywall.database.model;

/**
 * The signed-in user as the app keeps it: ids, names, how the user signed in, the subscription
 * that gives access, and whether this device's store subscription is linked to the account.
 */
public class User {
    /** Access level of a user whose account holds a subscription. */
    public static final String ACCESS_ALL = "all_access";
    /** Access level of a registered user without a subscription. */
    public static final String ACCESS_REGISTERED = "registered";

    private String uuid;
    private String userId;
    private String email;
    private String displayName;
    private String subscriptionProvider;
    private String accessLevel;
    private String singedInThrough;
    private String extra1;
    private boolean linked;

    public User(String uuid, String userId, String email, String displayName, String subscriptionProvider,
                String accessLevel, String singedInThrough, String extra1, boolean linked) {
        this.uuid = uuid;
        this.userId = userId;
        this.email = email;
        this.displayName = displayName;
        this.subscriptionProvider = subscriptionProvider;
        this.accessLevel = accessLevel;
        this.singedInThrough = singedInThrough;
        this.extra1 = extra1;
        this.linked = linked;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSubscriptionProvider() {
        return subscriptionProvider;
    }

    public String getAccessLevel() {
        return accessLevel;
    }

    /** How the user signed in, e.g. "EMAIL", "FACEBOOK", "AUTH0_WEBVIEW". */
    public String getSingedInThrough() {
        return singedInThrough;
    }

    /** Entitlements the site's web pages read for this user. */
    public String getExtra1() {
        return extra1;
    }

    public boolean isLinked() {
        return linked;
    }
}
