package progressbar

import android.view.View
import android.widget.ProgressBar
import com.sollario.timessdk.ui.activity.TemplateReaderActivity
import com.sollario.timessdk.ui.widget.TemplateNavigationBar

/**
 * Posted to a reader's download progress bar: shows it with done out of total (a finished
 * download hides it again), unless the reader is going away.
 */
class ProgressBarUpdateRunnable(
    val done: Int,
    val total: Int,
    val activity: TemplateReaderActivity,
    val footer: TemplateNavigationBar,
    val progressBar: ProgressBar
) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        progressBar.max = if (total > 0) total else 100
        progressBar.progress = done
        progressBar.visibility = if (total > 0 && done >= total) View.GONE else View.VISIBLE
        footer.requestLayout()
    }
}
