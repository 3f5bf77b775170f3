package com.selrator

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Base of the screens that show one fragment at a time in a container: the toolbar with its back
 * arrow, opening framework or AndroidX fragments in the container, and the progress and
 * confirmation dialogs (GenericDialogFragment, whose actions go to the activity when it implements
 * GenericDialogFragment.Interaction).
 */
abstract class BaseFragmentActivity : AppCompatActivity() {

    /** Names a fragment for the fragment manager and the back stack. */
    interface FragmentInfoProvider {
        fun getFragmentTag(): String
    }

    /** Id of the view the fragments are shown in. */
    abstract fun getFragmentContainerViewId(): Int

    /** The framework fragment shown in the container, if any. */
    val currentAppFragment: android.app.Fragment?
        get() = fragmentManager.findFragmentById(getFragmentContainerViewId())

    /** The AndroidX fragment shown in the container, if any. */
    val currentSupportFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(getFragmentContainerViewId())

    /**
     * Makes the layout's toolbar (R.id.toolbar) the action bar, with a back arrow; a null title
     * shows none.
     */
    fun initToolbar(title: String?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar) ?: return
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(title != null)
            if (title != null) setTitle(title)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** Shows an AndroidX fragment in the container, in place of what was there. */
    fun openFragment(fragment: Fragment, addToBackStack: Boolean) {
        if (isFinishing) return
        currentAppFragment?.let { fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
        val tag = (fragment as? FragmentInfoProvider)?.getFragmentTag() ?: fragment.javaClass.name
        val transaction = supportFragmentManager.beginTransaction()
            .replace(getFragmentContainerViewId(), fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commitAllowingStateLoss()
    }

    /** Shows a framework fragment in the container, in place of what was there. */
    fun openFragment(fragment: android.app.Fragment, addToBackStack: Boolean) {
        if (isFinishing) return
        currentSupportFragment?.let { supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
        val tag = (fragment as? FragmentInfoProvider)?.getFragmentTag() ?: fragment.javaClass.name
        val transaction = fragmentManager.beginTransaction()
            .replace(getFragmentContainerViewId(), fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commitAllowingStateLoss()
    }

    /** Shows the progress dialog, or takes it down. */
    fun openProgressDialogFragment(show: Boolean) {
        val shown = fragmentManager.findFragmentByTag(TAG_PROGRESS) as? GenericDialogFragment
        if (!show) {
            shown?.dismissAllowingStateLoss()
        } else if (shown == null && !isFinishing) {
            dialog(GenericDialogFragment.MessageType.PROGRESS, null, null, null, null)
                .show(fragmentManager, TAG_PROGRESS)
        }
    }

    /**
     * Shows a message with up to two actions. The chosen action's label is reported with request 0
     * when the dialog offers a choice of two actions, with request 1 when it only acknowledges.
     */
    fun openConfirmationDialogFragment(title: String?, message: String?, positive: String?, negative: String?) {
        if (isFinishing) return
        dialog(GenericDialogFragment.MessageType.CONFIRMATION, title, message, positive, negative)
            .show(fragmentManager, TAG_CONFIRMATION)
    }

    private fun dialog(type: GenericDialogFragment.MessageType, title: String?, message: String?,
                       positive: String?, negative: String?): GenericDialogFragment {
        val args = Bundle()
        args.putInt("GenericDialogFragment.arg_msg_type", type.ordinal)
        args.putString("GenericDialogFragment.arg_title", title)
        args.putString("GenericDialogFragment.arg_msg", message)
        args.putString("GenericDialogFragment.arg_action_pos", positive)
        args.putString("GenericDialogFragment.arg_action_neg", negative)
        args.putInt("GenericDialogFragment.arg_action_req_code",
            if (!positive.isNullOrEmpty() && !negative.isNullOrEmpty()) 0 else 1)
        return GenericDialogFragment().apply { arguments = args }
    }

    private companion object {
        const val TAG_PROGRESS = "progress_dialog"
        const val TAG_CONFIRMATION = "confirmation_dialog"
    }
}
