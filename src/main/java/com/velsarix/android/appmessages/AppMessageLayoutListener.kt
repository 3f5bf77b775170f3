/*
 * Once the message web view has first been laid out, this sends the message script its platform,
 * device idiom, style, position and orientation, then the screen size in dp. Each value goes
 * through invokeJavascript as a lowercase enum name. Only the final dimensions call has a
 * callback, a DimensionsCallback, to receive the script's result.
 */
package com.velsarix.android.appmessages

import android.content.res.Configuration
import android.content.res.Resources
import android.view.ViewTreeObserver
import com.velsarix.android.enums.DeviceOrientation
import com.velsarix.android.enums.PNDeviceIdiom
import com.velsarix.android.log
import com.spreedinc.providers.talrotia.ladailynews.R
import java.io.Serializable
import java.util.Locale
import kotlin.math.floor

/**
 * This class listens for the webview to finish layout and then
 * passes the platform, device, style, position, orientation and
 * screen dimensions to the message script.
 */
class AppMessageLayoutListener(
    val appMessageView: AppMessageView,
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // The listener removes itself before anything else, so later layout passes do not send
        // these setup calls again.
        appMessageView.webView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        appMessageView.invokeJavascript("SetPlatform", "android", null)

        // Set device, style, position and orientation
        val message = appMessageView.message
        val context = appMessageView.context
        val device = if (context.resources.getBoolean(R.bool.isTablet)) {
            PNDeviceIdiom.TABLET
        } else {
            PNDeviceIdiom.PHONE
        }
        appMessageView.invokeJavascript("SetDevice", device.name.lowercase(Locale.ROOT), null)
        appMessageView.invokeJavascript("SetAppMessageStyle", message.style.name.lowercase(Locale.ROOT), null)
        appMessageView.invokeJavascript("SetPosition", message.getPosition(context).name.lowercase(Locale.ROOT), null)
        // Any orientation other than portrait is reported as landscape, including an undefined
        // one.
        val orientation = if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            DeviceOrientation.PORTRAIT
        } else {
            DeviceOrientation.LANDSCAPE
        }
        appMessageView.invokeJavascript("SetOrientation", orientation.name.lowercase(Locale.ROOT), null)

        val callback = DimensionsCallback(appMessageView)
        val resources = context.resources
        val displayMetrics = resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        log.debug("[l0] webview bounds: ${appMessageView.webView.width}, ${appMessageView.webView.height}")
        // Convert the screen size from pixels to dp
        val dpFactor = Resources.getSystem().displayMetrics.density
        // Pixels come from the context's metrics but density comes from the system metrics. For
        // example, 1080 px at density 2.75 gives floor(392.7) = 392.0 dp. The result is a Float,
        // which the script receives inside a map.
        val width = floor(screenWidth / dpFactor)
        val height = floor(screenHeight / dpFactor)
        appMessageView.invokeJavascript(
            "AdjustMessageDims",
            mapOf("width" to width, "height" to height) as Serializable,
            callback,
        )
    }
}
