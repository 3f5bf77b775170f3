/*
 * Receives the downloaded config feed, parses it with ConfigParser into a ConfigModel, and merges
 * the model into the reader SDK's PSConfig before notifying the ConfigListener. deliverContent
 * takes the stored config, or a new one, and fills in edition rules, reader settings, consent
 * defaults, header, footer and a fixed template frame. It then stores the config through setConfig
 * and only after that calls onConfigLoaded. Any exception along the way is reported to the SDK and
 * sent to the listener's failed callback.
 */
package com.sollario.configlib

import android.text.TextUtils
import com.sollario.configlib.model.App
import com.sollario.configlib.model.CmpConsent
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.parser.ConfigParser
import com.sollario.configlib.util.ConfigListener
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.config.PSConfig
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericReader
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericReaderSettings
import com.sollario.reader_sdk.component.`object`.config.PSConfigTemplateFrame
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Callback for the config Feed download, which parses the data with the {@link ConfigParser} and delivers the result to a ConfigListener
 */
class DownloadConfigListener(val listener: ConfigListener, val configInstance: ConfigInstance) :
    IContentManager.IContentListener<IContent> {
    override fun deliverContent(item: IContent?) {
        // A null item passes this cast and leads to parsing null content. A non-Feed item throws
        // ClassCastException, which the catch below turns into a failed callback.
        val content: Feed? = item as Feed?
        val readerManager = configInstance.getReaderManager();
        try {
            // If parsing yields null, nothing further happens: neither onConfigLoaded nor failed
            // is called.
            val configModel = readerManager?.getParserManager()
                ?.parse(ConfigParser(configInstance), content?.getContent() as String?, null) as ConfigModel?
            if (configModel != null) {
                val app: App? = configModel.app
                // Sets up initial config set, later to be used to set actual config details
                val config: PSConfig = readerManager.getConfigManager()?.config ?: PSConfig()

                // Extract Edition Rules from the config model
                config.editionRules = configModel.editionRules

                // Set to true on every delivery, whatever the parsed model contains.
                config.allowScreenshots = true

                // Init Reader config
                if (config.reader == null) {
                    // The reader and its settings are created only when missing, so a reader kept
                    // by the config manager retains its other values.
                    config.reader = PSConfigGenericReader()
                }
                // Init Reader Settings config
                val psConfigGenericReader = config.reader
                if (psConfigGenericReader?.getSettings() == null) {
                    config.reader?.settings = PSConfigGenericReaderSettings()
                }
                // Fall back to the bundled CMP settings when the app has no consent config
                if (!TextUtils.isEmpty(readerManager.applicationContext.resources.getString(R.string.cmp_accountId))
                    && app?.cmpConsent == null
                ) {
                    // Built from seven string resources in the constructor's parameter order, only
                    // when the account id resource is non-empty and the parsed app has no consent.
                    val cmpConsent = CmpConsent(
                        readerManager.applicationContext.getString(R.string.cmp_accountId),
                        readerManager.applicationContext.getString(R.string.cmp_ccpaPmId),
                        readerManager.applicationContext.getString(R.string.cmp_gdprPmId),
                        readerManager.applicationContext.getString(R.string.cmp_usnatPmId),
                        readerManager.applicationContext.getString(R.string.cmp_pmId),
                        readerManager.applicationContext.getString(R.string.cmp_propertyId),
                        readerManager.applicationContext.getString(R.string.cmp_propertyName)
                    )
                    // If app itself is null, the safe call skips this assignment and no consent is
                    // set.
                    app?.cmpConsent = cmpConsent
                }
                config.reader?.getSettings()
                // Set default setup of Navbar and Tab bar.
                config.reader?.getSettings()
                    ?.navbarOverlayMode = true
                // Taken from the app model, so a null app sets the background color to null and
                // overwrites any earlier value.
                config.reader?.getSettings()
                    ?.backgroundColor = app?.backgroundColor
                //get tabbar and navbar icons

                if (config.reader != null) {
                    // A missing header toolbar sets the reader header to null. The footer below
                    // behaves the same way.
                    config.reader?.header = configModel.headerToolbar?.config
                }

                if (config.reader != null) {
                    config.reader?.footer = configModel.footerToolbar?.config
                }

                // A new frame with fixed padding, spacing, auto-grow and auto-shrink values is
                // built on each delivery and does not depend on the parsed model.
                var psConfigTemplateFrame = PSConfigTemplateFrame()
                psConfigTemplateFrame.setSectionTopPaddingPortraitTablet(2f)
                psConfigTemplateFrame.setSectionBottomPaddingPortraitTablet(2f)
                psConfigTemplateFrame.setSectionTopPaddingPortraitPhone(0f)
                psConfigTemplateFrame.setSectionBottomPaddingPortraitPhone(0f)

                psConfigTemplateFrame.setSectionTopPaddingLandscapeTablet(2f)
                psConfigTemplateFrame.setSectionBottomPaddingLandscapeTablet(2f)

                psConfigTemplateFrame.setSectionAutoGrowPortraitPhone(PSConfigTemplateFrame.Option.Disabled)
                psConfigTemplateFrame.setSectionAutoGrowPortraitTablet(PSConfigTemplateFrame.Option.Enabled)
                psConfigTemplateFrame.setSectionAutoGrowLandscapePhone(PSConfigTemplateFrame.Option.Enabled)
                psConfigTemplateFrame.setSectionAutoGrowLandscapeTablet(PSConfigTemplateFrame.Option.Enabled)
                psConfigTemplateFrame.setSectionAutoGrowMaximumPortraitPhone(20f)
                psConfigTemplateFrame.setSectionAutoGrowMaximumPortraitTablet(40f)
                psConfigTemplateFrame.setSectionAutoGrowMaximumLandscapePhone(10f)
                psConfigTemplateFrame.setSectionAutoGrowMaximumLandscapeTablet(10f)

                psConfigTemplateFrame.setSectionAutoShrinkLandscapePhone(PSConfigTemplateFrame.Option.Disabled)
                psConfigTemplateFrame.setSectionAutoShrinkPortraitPhone(PSConfigTemplateFrame.Option.Disabled)
                psConfigTemplateFrame.setSectionAutoShrinkPortraitTablet(PSConfigTemplateFrame.Option.Enabled)

                psConfigTemplateFrame.setArticleBottomSpacing(0f)
                psConfigTemplateFrame.setArticleTopSpacing(120f)

                // The template frame goes onto the local config, which setConfig below stores.
                config.setTemplateFrameConfig(psConfigTemplateFrame)

                // Stored before onConfigLoaded so the listener sees the merged config. If the
                // config manager is null, nothing is stored, but the listener is still called.
                readerManager.getConfigManager()?.setConfig(config)

                listener.onConfigLoaded(configModel)
            }
        } catch (throwable: Throwable) {
            // The report is tagged with the ConfigInstance class name, while the listener gets a
            // separate exception with the literal tag.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, configInstance::class.java.simpleName, throwable))
            listener.failed(ContentException(ContentException.Reason.EXCEPTION, "ConfigInstance", throwable))
        }

    }

    /**
     * Forwards download failures to the listener
     */
    override fun failed(e: ContentException) {
        // Content manager failures reach the listener unchanged and are not reported to the SDK
        // here.
        listener?.failed(e)
    }
}
