/*
 * Drives the app's dialogs inside Robolectric activities and checks what they report back.
 * DialogHostActivity collects each onDialogAction callback as a request-id and label pair, so the
 * test can compare that list with the clicks it made. clickLatest idles the main looper before and
 * after the click, because showing and dismissing a dialog fragment both run through posted
 * main-thread work.
 */
package com.selrator.dialogs

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.selrator.BaseFragmentActivity
import com.selrator.GenericDialogFragment
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A screen that opens the app's dialogs and notes the actions they report. */
class DialogHostActivity : BaseFragmentActivity(), GenericDialogFragment.Interaction {
    /**
     * Entries are appended in callback order, which is the order the assertion relies on.
     */
    val actions = ArrayList<Pair<Int, String>>()
    /**
     * Uses the window's content view as the fragment container id.
     */
    override fun getFragmentContainerViewId() = android.R.id.content
    override fun onDialogAction(requestId: Int, tag: String) {
        actions.add(requestId to tag)
    }
}

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    private fun clickLatest(button: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun confirmationsReportTheChosenLabelWithTheirKind() {
        val host = Robolectric.buildActivity(DialogHostActivity::class.java).setup().get()
        host.openConfirmationDialogFragment("Thank you", "Log in now?", "Log in", "Cancel")
        clickLatest(DialogInterface.BUTTON_NEGATIVE)
        host.openConfirmationDialogFragment(null, "Saved", "OK", null)
        clickLatest(DialogInterface.BUTTON_POSITIVE)
        host.openConfirmationDialogFragment(null, "No actions given", null, null)
        clickLatest(DialogInterface.BUTTON_NEGATIVE)
        // Each pair is a request id and a label. The Cancel choice came with 0 and the
        // single-button dialogs with 1. The dialog given no labels still showed a button, and it
        // reported Close.
        assertEquals(listOf(0 to "Cancel", 1 to "OK", 1 to "Close"), host.actions)

        // The same dialog object is checked after the false call, so false hides the progress
        // dialog that true showed rather than opening another.
        host.openProgressDialogFragment(true)
        shadowOf(Looper.getMainLooper()).idle()
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        host.openProgressDialogFragment(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(progress.isShowing)
    }

    @Test
    fun ratePromptKeepsDontAskAgainInTheCallersFile() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The arguments pick the rate screen and name the SharedPreferences file that receives the
        // dont_ask_again flag.
        val dialog = AppDialog().apply {
            arguments = Bundle().apply { putInt("param_screenType", AppDialog.TYPE_RATE_THIS_APP); putString("param_pref_file_name", "rating") }
        }
        dialog.show(activity.supportFragmentManager, "rate")
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()
        assertEquals(activity.getString(R.string.rate_app_msg), view.findViewById<TextView>(R.id.message).text.toString())
        view.findViewById<CheckBox>(R.id.dont_ask_again_checkbox).performClick()
        // The flag is written as soon as the box is clicked, while the dialog is still open.
        assertTrue(activity.getSharedPreferences("rating", Context.MODE_PRIVATE).getBoolean("dont_ask_again", false))

        view.findViewById<TextView>(R.id.not_now_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Not now removes the fragment once the looper has run.
        assertFalse(dialog.isAdded)
    }
}
