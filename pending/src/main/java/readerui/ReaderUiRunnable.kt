package readerui

import com.sollario.timessdk.ui.activity.TemplateReaderActivity

/**
 * Posted to a reader's UI thread: task 0 (another edition was chosen) closes the open browser;
 * task 1 (the edition is in) shows the header and footer bars again.
 */
class ReaderUiRunnable(val activity: TemplateReaderActivity, val task: Int) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        when (task) {
            0 -> activity.hideBrowser()
            else -> {
                activity.showNavBar()
                activity.showFooterNavBar()
            }
        }
    }
}
