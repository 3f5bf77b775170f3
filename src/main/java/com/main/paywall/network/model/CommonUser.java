/*
 * Holds one user record from the subscription API as plain mutable fields. Because it implements
 * IDefaultAPIResponse, it can be passed to IResponseListener.onSuccess, and since that interface
 * declares no methods, a receiver must downcast the response to read these fields. Each setter
 * stores its value as given, with no checks.
 */
package com.main.paywall.network.model;

import com.main.paywall.network.IDefaultAPIResponse;

/**
 * A user as the subscription API returns it, before it is stored as the signed-in user.
 */
public class CommonUser implements IDefaultAPIResponse {
    private String guid;
    private String guid2;
    private String email;
    private String firstName;
    private String lastName;
    private String displayName;
    private String subscriptionProvider;
    /**
     * The string fields stay null until they are set, but this one defaults to false. A response
     * that never sets it therefore reads as no direct sign-in.
     */
    private boolean shouldSignInDirectly;

    public String getGuid() {
        return guid;
    }

    /**
     * The two ids are separate values, and nothing here keeps guid and guid2 consistent.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGuid2() {
        return guid2;
    }

    public void setGuid2(String guid2) {
        this.guid2 = guid2;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSubscriptionProvider() {
        return subscriptionProvider;
    }

    public void setSubscriptionProvider(String subscriptionProvider) {
        this.subscriptionProvider = subscriptionProvider;
    }

    /** Whether the user can be signed in at once, without another step (e.g. linking). */
    public boolean getShouldSignInDirectly() {
        return shouldSignInDirectly;
    }

    public void setShouldSignInDirectly(boolean shouldSignInDirectly) {
        this.shouldSignInDirectly = shouldSignInDirectly;
    }
}
