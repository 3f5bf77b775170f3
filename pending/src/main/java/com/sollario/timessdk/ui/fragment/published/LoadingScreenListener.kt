package com.sollario.timessdk.ui.fragment.published

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.util.IPublishedEditionListener
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Follows the download of the edition a loading screen waits for: its progress bar shows the
 * bytes (or percent) done, and its label says when the edition is queued, downloading, ready, or
 * could not be downloaded.
 */
class LoadingScreenListener(private val screen: PublishedEditionLoadingScreen) : IPublishedEditionListener {

    private fun progressBar(): ProgressBar? = screen.view?.findViewById(R.id.published_loading_progressBar)

    private fun label(): TextView? = screen.view?.findViewById(R.id.published_loading_downloadLabel)

    private fun showLabel(text: Int) {
        label()?.let { label -> label.post { label.setText(text) } }
    }

    override fun onEditionQueued(contentModel: PublishedEditionContentModel?) {
        showLabel(R.string.loading_screen_download_queued)
    }

    override fun onEditionDownloading(contentModel: PublishedEditionContentModel?) {
        showLabel(R.string.loading_screen_download_label)
    }

    override fun onProgress(id: String?, current: Int, total: Int, curBytes: Int, allBytes: Int) {
        progressBar()?.let { bar ->
            bar.post {
                bar.isIndeterminate = false
                bar.max = if (allBytes > 0) allBytes else 100
                bar.progress = curBytes
                bar.visibility = View.VISIBLE
            }
        }
    }

    override fun onEditionDownloaded(editionClass: Class<*>?) {
        progressBar()?.let { bar -> bar.post { bar.progress = bar.max } }
        showLabel(R.string.loading_screen_download_done)
    }

    override fun failed(exception: ContentException?) {
        showLabel(R.string.loading_screen_download_failed)
    }
}
