/*
 * Finds the foreground activity for code that runs outside any screen, by asking two sources in
 * order and throwing when neither has one.
 */
package tracking

import android.app.Activity
import com.selrator.BaseApplication
import com.velsarix.android.SdkActivityTracker

/**
 * The screen the reader has in front, for code that runs outside any screen (a push being opened):
 * the one the push SDK saw come to the front last, else the app's current one.
 */
object ActivityTracker {

    /**
     * Looked up again on every read, never cached; IllegalStateException is thrown when both
     * sources give null.
     */
    @JvmStatic
    val currentActivity: Activity
        get() = SdkActivityTracker.instance?.currentActivity
            ?: BaseApplication.getInstance()?.currentActivity
            ?: throw IllegalStateException("No screen in front")
}
