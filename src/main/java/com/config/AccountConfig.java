/*
 * Holds one flag parsed from the config JSON; when the key is absent it stays false.
 */
package com.config;

/**
 * Account part of the app config: whether Subscribe with Google sign-in is offered.
 */
public class AccountConfig {
    private boolean swgEnabled;

    public boolean isSwgEnabled() {
        return swgEnabled;
    }
}
