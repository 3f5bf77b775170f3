/*
 * Receives the result of posting the reader's followed topics to the account and only writes it to
 * the log under the Topic_API tag.
 */
package com.selrator

import android.util.Log
import com.main.paywall.network.IDefaultAPIResponse
import com.main.paywall.network.IResponseListener

/** Outcome of saving the reader's topics to the account: logged (the topics stay on the device either way). */
class TopicPostCallback : IResponseListener {

    override fun onSuccess(response: IDefaultAPIResponse?) {
        Log.i("Topic_API", "Topics saved to the account")
    }

    override fun onFailure(error: String?) {
        // A failure is logged as a warning with the message it carries, which may be null; nothing
        // is retried here.
        Log.w("Topic_API", "Topics not saved to the account: $error")
    }
}
