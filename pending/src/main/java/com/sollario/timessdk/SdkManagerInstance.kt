package com.sollario.timessdk

import com.sollario.timessdk.sdk.SdkManager

/**
 * Holds the app's one SdkManager, set when the e-newspaper starts. [sdkManager], [instance],
 * [getInstance] and [a] are the names the callers use for it.
 */
object SdkManagerInstance {

    @JvmStatic
    var sdkManager: SdkManager? = null

    @JvmStatic
    val instance: SdkManager?
        @JvmName("instance") get() = sdkManager

    @JvmStatic
    fun getInstance(): SdkManager? = sdkManager

    @JvmStatic
    var a: SdkManager?
        get() = sdkManager
        set(value) {
            sdkManager = value
        }
}
