/*
 * Answers the main screen's question of whether the alert topics feature has anything to offer, by
 * reading the push topic list from the running app's config.
 */
package com.selrator.notifications;

import com.evrerel.flagship.content.notifications.SubscriptionTopicModel;
import com.evrerel.plugins.MainActivityPlugin;
import com.selrator.BaseApplication;

import java.util.List;

/** The main screen's plugin for alert topics: there are topics to follow when the app config lists push topics. */
public class AlertTopicsPlugin extends MainActivityPlugin {

    @Override
    public boolean hasAlertTopics() {
        List<SubscriptionTopicModel> topics = BaseApplication.getInstance().getConfigManager().getAppConfig().getPushTopics();
        // A missing list (null) and an empty one both mean no topics, so callers need not check
        // for null themselves.
        return topics != null && !topics.isEmpty();
    }
}
