/*
 * Shows the embed dialog for one embed on a named page, using the template embedding manager
 * reached through the SDK singleton and the fragment's context. If that manager is not the
 * template type, it logs a warning and stops. If no embed exists at the index, it logs an error
 * with the page's embed count.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.util.Log
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.component.embedding.TemplateEmbeddingManager

class EmbedDialogRunnable(
    val embedIndex: Int,
    val pageName: String,
    val fragment: TemplateWebViewFragment
) : Runnable {
    override fun run() {
        val embeddingManager = SdkManagerInstance.sdkManager?.readerManager?.embeddingManager
        if (embeddingManager !is TemplateEmbeddingManager) {
            Log.w("TemplateWebViewFragment", "EmbeddingManager is not TemplateEmbeddingManager")
            return
        }

        val embedHandler = embeddingManager.embedHandler
        // getOrNull gives null for an out-of-range index, such as index 3 on a page with two
        // embeds, so the code falls through to the error log and does not throw.
        val embedData = embedHandler.embedDataByPage[pageName]?.getOrNull(embedIndex)

        if (embedData != null) {
            embedHandler.showEmbedDialog(fragment.requireContext(), embedData) { }
            return
        }

        val total = embedHandler.getEmbedCount(pageName)
        Log.e("TemplateWebViewFragment",
            "Embed data missing - Page: '$pageName', Index: $embedIndex, Total: $total"
        )
    }

}
