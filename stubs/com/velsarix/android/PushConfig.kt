// Stand-in for the Velsarix push SDK (com.velsarix.android.PushConfig).
package com.velsarix.android

import android.content.Context

/** What the SDK is started with: the app and its key at the push service. */
class PushConfig(val context: Context, val appKey: String)
