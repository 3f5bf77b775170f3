/*
 * Drives the app under Robolectric as a user would. It starts a local file server, fakes a Wi-Fi
 * connection and resolves the launcher activity, then loops: it builds an activity from the
 * current intent, records what the activity shows, acts on it, and takes the next activity it
 * started as the next intent. The loop ends when a screen starts nothing, after the main screen's
 * tabs have all been tapped, or after six screens. Every line goes both to standard output and to
 * a buffer, and the buffer is written to the report even if a step throws. Between steps, settle
 * lets queued main-thread work and background threads run in real time.
 */
package start

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import replacement.server.FileServer
import java.io.File
import java.time.Duration

/**
 * The README's start command (start.sh runs it): the app under Robolectric, started as the launcher
 * starts it (the manifest's application and launcher activity), with the replacement server on
 * 127.0.0.1:8080 serving the data folder given as -Dstart.data. It goes on as a user would: the
 * splash screen (notifications allowed when asked), the onboarding on a first run, then the main
 * screen and each of its bottom tabs. What each screen shows (its visible texts) goes to the console
 * and to target/start-report.txt.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppStart {

    /**
     * Only line appends here; the buffer becomes the report file.
     */
    private val report = StringBuilder()

    @Test
    fun start() {
        // Without the start.data property, the folder start-data under the working directory is
        // served.
        val data = File(System.getProperty("start.data") ?: "start-data")
        val server = FileServer()
        server.start(data, 8080)
        try {
            val app = RuntimeEnvironment.getApplication()
            line("Application ${app.javaClass.name}; server http://127.0.0.1:8080/ serves ${data.absolutePath}")
            // This runs before any activity starts, so the app's first network check already sees
            // a connected network.
            connectWifi(app.getSystemService(ConnectivityManager::class.java))
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            // first() throws if the package declares no launcher activity.
            val launcher = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo
            // The resolved component is set on the intent so start can load the activity class by
            // its name.
            launch.setClassName(launcher.packageName, launcher.name)
            var intent: Intent? = launch
            var steps = 0
            // steps++ < 6 allows six screens: steps is 0 to 5 on the passing checks, so a seventh
            // screen never starts, even if every screen starts another.
            while (intent != null && steps++ < 6) {
                val activity = start(intent)
                intent = actAsUser(activity)
            }
        } finally {
            server.stop()
            File("target").mkdirs()
            File("target/start-report.txt").writeText(report.toString())
        }
    }

    /**
     * The connected network a device has (Robolectric's default one lacks the INTERNET capability,
     * so the app's own network checks would report it offline): Wi-Fi that reaches the internet.
     */
    private fun connectWifi(cm: ConnectivityManager) {
        // The shadow reports Wi-Fi as the active network, with its detailed state connected and
        // marked available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        for (c in intArrayOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) shadowOf(caps).addCapability(c)
        // The capabilities are tied to the active network, so a query for that network's
        // capabilities returns them.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        line("network: Wi-Fi, connected")
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity {
        // An intent without a component, such as one started by action alone, ends the run here
        // with an exception.
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // Gives the screen's first loads two seconds before its texts are read.
        settle(2)
        show(activity)
        return activity
    }

    /** Does what a user does on this screen; the screen it leads to, or null at the end. */
    private fun actAsUser(activity: Activity): Intent? {
        val name = activity.javaClass.simpleName
        when {
            name == "SplashActivity" -> {
                settle(2)
                // This is the last runtime permission request the activity made, or null if it
                // asked for none.
                val request = shadowOf(activity).lastRequestedPermission
                if (request != null) {
                    line("  asks to allow: ${request.requestedPermissions.joinToString()} -> allowed")
                    // Granting on the app first makes later permission checks agree with the
                    // result delivered below, since Robolectric shows no permission dialog to
                    // answer.
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
                    settle(1)
                }
            }
            name.contains("OnBoarding") -> {
                // clickText gives null when no shown text contains continue, and the report then
                // says nothing was tapped.
                line("  taps: ${clickText(activity.window.decorView, "continue") ?: "nothing to tap"}")
                settle(2)
            }
            name == "MainActivity" -> {
                val panel = activity.findViewById<ViewGroup>(activity.resources.getIdentifier("navigation_panel", "id", activity.packageName))
                // Drops activities already queued, so each one taken below belongs to the tap just
                // made.
                shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities() // asked before the taps
                for (i in 0 until panel.childCount) {
                    val tab = panel.getChildAt(i)
                    line("  taps tab: ${tab.contentDescription}")
                    tab.performClick()
                    settle(3)
                    // Taking the next started activity removes it from the queue, so a second
                    // activity started by the same tap is reported after the next tap.
                    val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                    if (opened != null) line("  opens: ${opened.component?.shortClassName ?: opened.action}")
                    show(activity)
                }
                // The main screen ends the run; activities its tabs open are logged but never
                // started.
                return null
            }
        }
        // For the splash screen, onboarding and any other screen, the next screen is the next
        // activity started, or null, which ends the loop.
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    private fun show(activity: Activity) {
        line("== ${activity.javaClass.simpleName}")
        line("  shows: " + texts(activity.window.decorView).joinToString(" | "))
        // Only the first shown web view, in depth-first order, is reported, along with the URL
        // last loaded into it.
        find(activity.window.decorView) { it is WebView && it.isShown }?.let { line("  web view: ${shadowOf(it as WebView).lastLoadedUrl}") }
        // Walks the shown dialogs from the last one shown, so a dialog on top is handled before
        // the one beneath it.
        for (dialog in ShadowDialog.getShownDialogs().reversed()) {
            // Dialogs that were already dismissed stay in the list and are skipped here.
            if (!dialog.isShowing) continue
            line("  dialog: " + texts(dialog.window!!.decorView).joinToString(" | "))
            // The first shown text in tree order that contains any of these words is tapped; if
            // none matches, the report says outside.
            line("  taps: ${clickText(dialog.window!!.decorView, "continue", "not now", "ok", "close") ?: "outside"}")
            // A dialog the tap did not close is dismissed, so it does not cover the next screen.
            if (dialog.isShowing) dialog.dismiss()
            settle(1)
        }
    }

    /** The texts on screen (shown and within the window), in layout order. */
    private fun texts(view: View): List<String> {
        // A view that is hidden or lies wholly outside the window is skipped together with all its
        // children.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return emptyList()
        val found = ArrayList<String>()
        if (view is TextView && !view.text.isNullOrBlank()) found.add(view.text.toString().trim())
        // Children come after their parent, depth-first, so the texts appear in tree order.
        if (view is ViewGroup) for (i in 0 until view.childCount) found.addAll(texts(view.getChildAt(i)))
        return found
    }

    private fun clickText(root: View, vararg words: String): String? {
        // Only the text is lowercased, so a word given with capitals could never match.
        val view = find(root) { v -> v is TextView && v.isShown && words.any { v.text.toString().lowercase().contains(it) } } ?: return null
        var target: View? = view
        // Climbs to the nearest clickable ancestor because the click handler may sit on a parent
        // layout; if there is none, the text view itself is clicked.
        while (target != null && !target.isClickable) target = target.parent as? View
        (target ?: view).performClick()
        // Returns the matched view's text as read after the click, without lowercasing.
        return (view as TextView).text.toString()
    }

    private fun find(view: View, test: (View) -> Boolean): View? {
        // Searches depth-first with a parent before its children, and the first match wins.
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    /** Lets the main thread and the network (background threads) run for about this many seconds. */
    private fun settle(seconds: Int) {
        // Runs ten rounds of 100 ms; for example, settle(2) advances the main looper's clock by 2
        // seconds and also sleeps 2 seconds of real time.
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The real sleep lets background threads, such as requests to the local server, finish
            // and post results, which the next idleFor then runs.
            Thread.sleep(100)
        }
    }

    private fun line(text: String) {
        println(text)
        report.append(text).append('\n')
    }
}
