/*
 * Only a string key is defined; the nested classes group it and their private constructors prevent
 * instances, so code refers to it as ProviderConstants.ExtraTypes.IntentExtras.RESULT_CODE.
 */
package com.dorbeza.paywall.ui;

/**
 * Keys of what the social sign-in screens hand back to the login screen.
 */
public final class ProviderConstants {

    private ProviderConstants() {
    }

    /** Kinds of data handed back. */
    public static final class ExtraTypes {

        private ExtraTypes() {
        }

        /** Extras of the result intent. */
        public static final class IntentExtras {
            /** The result code (an Activity RESULT_ value) of the sign-in. */
            public static final String RESULT_CODE = "extras_result_code";

            private IntentExtras() {
            }
        }
    }
}
