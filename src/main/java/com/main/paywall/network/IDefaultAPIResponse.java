package com.main.paywall.network;

/**
 * A result of the subscription API handed to an {@link IResponseListener} (a user, the saved
 * topics, ...).
 */
public interface IDefaultAPIResponse {
}
