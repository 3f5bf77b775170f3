/*
 * Callbacks for sign-in and subscription: plain, prompted or federated login requests, logout and
 * its response, and subscription with trial and purchase flags.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

/** Hears the reader's login and subscription requests and their outcomes. */
interface ISecurityManagerDelegate {
    fun onLoginRequested(popupContent: IPopup?)

    fun onLoginPromptRequested()

    fun onFederatedLoginRequested(prompt: String?, source: String?, referer: String?)

    fun onLogout()

    fun onLogoutResponse()

    fun onSubbed()

    fun onSubbedResponse(a_trial: Boolean, a_purchased: Boolean)
}
