/*
 * Receives the reader configuration, adjusts it with saved user preferences and app resources,
 * installs it in the reader's config manager and then starts caching its resources. Success
 * continues in the cache callback, which gets the fragment and tab listener; any thrown error, or
 * a failed load, is reported and the listener is called with null.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.tab

import android.app.Application
import com.sollario.CustomSollaRioEditionFragment
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.config.PSConfig
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericReaderSettings
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.TabTouchListener

class SollaRioContentListener(
    private val application: Application,
    private val fragment: CustomSollaRioEditionFragment,
    private val listener: TabTouchListener,
    private val urlMask: String?
) : IContentManager.IContentListener<IContent> {

    override fun deliverContent(result: IContent?) {
        val config = result as PSConfig?
        try {
            val readerManager = ReaderManagerInstance.getInstance()
            val sharingManager = readerManager.getSharingManager()
            if (sharingManager != null) {
                sharingManager.enableUrlMasking(true)
                sharingManager.setUrlMask(
                    urlMask ?: application.getString(R.string.ps_url_mask)
                )
            }

            // The saved preferences are written into the config before setConfig below, so the
            // installed config carries them; single-page mode defaults to false and broadsheet to
            // true when the keys are absent.
            val savedPrefs = ReaderPreferences.getUserPrefs()
            config?.forceSinglePageMode = savedPrefs.getBoolean("shouldForceSinglePageMode", false)
            val readerSettings = config?.reader?.settings
            // Broadsheet is only set when the reader settings are the generic type; other settings
            // objects are left as delivered.
            if (readerSettings is PSConfigGenericReaderSettings) {
                readerSettings.broadsheet = savedPrefs.getBoolean("isBroadsheet", true)
            }

            val configManager = readerManager.getConfigManager()
            configManager?.setConfig(config)

            val shouldPromptDownload =
                application.resources.getBoolean(R.bool.ps_shouldPromptForEditionDownloadOnRead)
            // This reads back the config just installed, so it must come after setConfig.
            readerManager.getConfigManager()?.getConfig()?.reader?.showEditionDownloadOnRead =
                shouldPromptDownload
            readerManager.getConfigManager()?.disableNativeShare(false)

            val contentManager = readerManager.getContentManager()
            contentManager?.cacheConfigResources(
                config,
                DeliverContentCallback(fragment, listener)
            )
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    "SollaRioFragment",
                    t
                )
            )
            listener(null)
        }
    }

    /**
     * The incoming exception is wrapped as the cause of a new EXCEPTION-reason error, so the
     * reported reason is the same whether loading failed or processing threw.
     */
    override fun failed(ex: ContentException) {
        ReaderManager.reportError(
            ContentException(
                ContentException.Reason.EXCEPTION,
                "SollaRioFragment",
                ex
            )
        )
        listener(null)
    }

}
