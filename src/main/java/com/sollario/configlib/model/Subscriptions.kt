package com.sollario.configlib.model

/** The config's subscription settings: the privacy policy link the account menu shows. */
class Subscriptions(var privacy: Privacy? = null) {

    /** A link of the account menu: its label and URL. */
    class Privacy(var label: String? = null, var url: String? = null)
}
