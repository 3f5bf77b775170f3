// Stand-in for com.sollario.reader_sdk.component.security.ISecurityCheckListener of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.security;

/** Outcomes and listeners of access checks. */
public interface ISecurityCheckListener {
    /** The outcome of an access check. */
    enum ACCESS_RESPONSE { VALID_ACCESS, INVALID_ACCESS, NOT_LOGGED_IN, NO_SUBSCRIPTION }

    /** Told whether access was granted after a failed check. */
    interface IAccessCheckListener {
        void onAccess(boolean success, ACCESS_RESPONSE error, String message);
    }

    /** Told the result of a failed check once the host had its say. */
    interface AccessResultListener {
        void onResult(AccessResult result);
    }

    /** Whether access is now valid, and the message to show when not. */
    final class AccessResult {
        private final boolean valid;
        private final String errorMessage;

        public AccessResult(boolean valid, String errorMessage) {
            this.valid = valid;
            this.errorMessage = errorMessage;
        }

        public boolean isValid() { return valid; }
        public String getErrorMessage() { return errorMessage; }
    }
}
