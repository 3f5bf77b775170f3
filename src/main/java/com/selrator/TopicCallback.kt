/*
 * Only a GetTopics response that carries a topics list changes anything. Other responses, null
 * responses and failures leave the local topics as they were.
 */
package com.selrator

import android.content.Context
import android.util.Log
import com.main.paywall.network.IDefaultAPIResponse
import com.main.paywall.network.IResponseListener
import com.main.paywall.network.model.GetTopics
import com.selrator.settings.BasePrefUtils

/**
 * Takes the topics saved on the signed-in reader's account: they become the topics followed on
 * this device, and the main screen knows them as already stored (so they are not posted back);
 * on the Your News tab its topics filter is enabled once there are topics.
 */
class TopicCallback(private val context: Context, private val activity: BaseMainActivity) : IResponseListener {

    override fun onSuccess(response: IDefaultAPIResponse?) {
        val topics = (response as? GetTopics)?.topics ?: return
        BasePrefUtils.saveTopics(context, topics)
        // An empty list is still saved and stored, but it does not mark topics as selected.
        if (topics.isNotEmpty()) {
            BasePrefUtils.setTopicsSelected(context)
        }
        // storedTopics is static, so this copy is shared by every main screen instance.
        BaseMainActivity.storedTopics = ArrayList<Any?>(topics)
        // on the Your News tab the topics filter follows the topics now followed
        if (activity.navigationPanel?.activeTabId == 5 && !activity.isFinishing) {
            activity.updateToolbarIcons(false, false)
        }
    }

    override fun onFailure(error: String?) {
        // A failure is only logged, under the Topic_API tag.
        Log.w("Topic_API", "Topics of the account not loaded: $error")
    }
}
