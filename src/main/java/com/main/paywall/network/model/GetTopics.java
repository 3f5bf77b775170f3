/*
 * A response object holding the topic list passed to its constructor; the reference is stored as
 * given, so a null list stays null.
 */
package com.main.paywall.network.model;

import com.main.paywall.network.IDefaultAPIResponse;

import java.util.ArrayList;

/**
 * The topics a user saved on the account, as the topics API returns them.
 */
public class GetTopics implements IDefaultAPIResponse {
    public final ArrayList<String> topics;

    public GetTopics(ArrayList<String> topics) {
        this.topics = topics;
    }
}
