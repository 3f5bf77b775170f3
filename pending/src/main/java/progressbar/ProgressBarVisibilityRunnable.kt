package progressbar

import android.view.View
import android.widget.ProgressBar

/** Posted to a progress bar: mode 0 shows it, mode 1 hides it and sets it back to the start. */
class ProgressBarVisibilityRunnable(val progressBar: ProgressBar, val mode: Int) : Runnable {
    override fun run() {
        if (mode == 0) {
            progressBar.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.GONE
            progressBar.progress = 0
        }
    }
}
