// Stand-in for the Velsarix push SDK's script-result callbacks (com.velsarix.android.webview).
package com.velsarix.android.webview

import android.webkit.ValueCallback
import com.velsarix.android.log
import org.json.JSONArray

/**
 * Hands the result of JSON.stringify(...) to [callback] as the plain string: the web view returns
 * it JSON-encoded, e.g. "\"{\\\"a\\\":1}\"" becomes "{\"a\":1}"; "null" becomes null.
 */
class JavascriptResultCallback(val callback: ((String?) -> Unit)?) : (String?) -> Unit {
    override fun invoke(raw: String?) {
        val value = if (raw == null || raw == "null") null else try {
            JSONArray("[$raw]").optString(0)
        } catch (e: Exception) {
            raw
        }
        callback?.invoke(value)
    }
}

/** Receives what the web view returns for [method] and passes it on. */
class JavascriptValueCallback(val method: String, val resultCallback: (String?) -> Unit) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        log.debug("[l0] $method returned $value")
        resultCallback(value)
    }
}
