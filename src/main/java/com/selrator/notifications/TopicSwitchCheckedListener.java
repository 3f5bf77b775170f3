/*
 * Switch listener bound to one topic row: it saves the new subscription through AlertsManager,
 * then writes a fresh AlertTopicInfo into the adapter's list at the holder's current position, so
 * that a rebind shows the same choice.
 */
package com.selrator.notifications;

import android.widget.CompoundButton;

import com.evrerel.flagship.features.notification.AlertsSettings;

/**
 * A topic's switch on the alert topics screen: keeps the reader's choice and puts it in the
 * adapter's row, so that the row shows it when bound again.
 */
class TopicSwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final AlertTopicsFragment.AlertTopicsAdapter adapter;
    private final AlertsSettings.AlertTopicInfo topicInfo;
    private final AlertTopicsFragment.AlertTopicHolder holder;

    TopicSwitchCheckedListener(AlertTopicsFragment.AlertTopicsAdapter adapter, AlertsSettings.AlertTopicInfo topicInfo,
                                             AlertTopicsFragment.AlertTopicHolder holder) {
        this.adapter = adapter;
        this.topicInfo = topicInfo;
        this.holder = holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The subscription is saved even when the row can no longer be found below.
        AlertsManager.getInstance().setTopicSubscribed(topicInfo.topic.getTopicKey(), isChecked);
        // Read at click time because rows can move; it is negative when the holder is no longer
        // bound, and the range check then skips the list update.
        int position = holder.getBindingAdapterPosition();
        if (position >= 0 && position < adapter.items.size()) {
            // The row's item is replaced but not redrawn, because the switch already shows the new
            // state.
            adapter.items.set(position, new AlertsSettings.AlertTopicInfo(topicInfo.topic, isChecked));
        }
    }
}
