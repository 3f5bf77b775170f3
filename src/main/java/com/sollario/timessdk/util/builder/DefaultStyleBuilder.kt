/*
 * Builds a default AppStyle from application resources. createAppStyle assembles a ReaderSettings
 * out of five section styles. Each section style comes from a private helper that reads colours
 * and text sizes from resources and pairs them with fixed font names. Those fonts go into a fresh
 * map keyed by TemplateConsts.TemplateFonts. The application property has to be assigned before
 * createAppStyle runs. Any throwable raised while building, including an unassigned application or
 * a missing resource, is reported as a ContentException and turns the result into null.
 */
package com.sollario.timessdk.util.builder

import android.app.Application
import com.sollario.configlib.model.AppStyle
import com.sollario.configlib.model.ButtonStyle
import com.sollario.configlib.model.ExtendedStyleSettings
import com.sollario.configlib.model.Font
import com.sollario.configlib.model.ReaderSettings
import com.sollario.configlib.model.StyleSettings
import com.sollario.configlib.model.Toolbar
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.util.putPairs
import com.spreedinc.providers.talrotia.ladailynews.R

class DefaultStyleBuilder {

    /**
     * Read by every helper through with(application); accessing it before assignment throws, which
     * createAppStyle catches and turns into a null result.
     */
    lateinit var application: Application

    fun createAppStyle(): AppStyle? {
        return try {
            val appStyle = AppStyle()
            // Arguments are positional in the order edition browser, page browser, bookmarks,
            // loading screens, helper screens; the first three share one type, so swapping them
            // would still compile but style the wrong section.
            val readerSettings = ReaderSettings(
                createEditionBrowserStyle(),
                createPageBrowserStyle(),
                createBookmarksStyle(),
                createLoadingScreensStyle(),
                createHelperScreensStyle())
            appStyle.readerSettings = readerSettings
            // Reads the flag through the ReaderManager instance's context rather than application,
            // and falls back to true when there is no instance or context.
            readerSettings.useEditionNameLoadingScreen = ReaderManagerInstance.getInstance()?.applicationContext?.resources?.getBoolean(
                R.bool.useEditionNameLoadingScreen
            ) ?: true

            appStyle
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
            null
        }
    }

    /**
     * Only section with an exit button; it combines background colour, an "Exit" button style and
     * title and description fonts.
     */
    private fun createHelperScreensStyle() : ExtendedStyleSettings {
        return with(application) {

            val background = getString(R.string.defaults_helperScreens_backgroundColour)

            val exitButtonBackground = getString(R.string.defaults_helperScreens_exitButton_backgroundColor)
            val exitButtonColour = getString(R.string.defaults_helperScreens_exitButton_textColor)
            // The font colour reuses the exit button text colour resource, so button text colour
            // and font colour stay the same.
            val exitButtonFont = Font(
                getString(R.string.defaults_helperScreens_exitButton_textColor),
                "TimesModern-Regular",
                resources.getInteger(R.integer.defaults_helperScreens_exitButton_textSize)
            )
            val exitButtonStyle = ButtonStyle(exitButtonBackground, exitButtonColour, exitButtonFont, "Exit")

            val fonts = HashMap<TemplateConsts.TemplateFonts, Font>()
            // The pairs are passed to putPairs together with fonts, and that same map is then
            // handed to ExtendedStyleSettings.
            listOf(
                Pair(
                    TemplateConsts.TemplateFonts.FONT_TITLE,
                    Font(
                        getString(R.string.defaults_helperScreens_title_color),
                        "TimesModern-Bold",
                        resources.getInteger(R.integer.defaults_helperScreens_title_textSize)
                    )
                ),
                Pair(
                    TemplateConsts.TemplateFonts.FONT_DESCRIPTION,
                    Font(
                        getString(R.string.defaults_helperScreens_desc_color),
                        "TimesModern-Regular",
                        resources.getInteger(R.integer.defaults_helperScreens_desc_textSize)
                    )
                )
            ).putPairs(fonts)

            ExtendedStyleSettings(
                exitButtonStyle,
                background,
                fonts
            )
        }
    }

    /**
     * Same shape as the helper screens style but with a null button, so loading screens carry no
     * exit button.
     */
    private fun createLoadingScreensStyle() : ExtendedStyleSettings {
        return with(application) {

            // Reuses the helper screens background resource, so both screen types always share one
            // background colour.
            val background = getString(R.string.defaults_helperScreens_backgroundColour)

            val fonts = HashMap<TemplateConsts.TemplateFonts, Font>()
            listOf(
                Pair(
                    TemplateConsts.TemplateFonts.FONT_TITLE,
                    Font(
                        getString(R.string.defaults_loadingScreens_title_color),
                        "TimesModern-Bold",
                        resources.getInteger(R.integer.defaults_loadingScreens_title_textSize)
                    )
                ),
                Pair(
                    TemplateConsts.TemplateFonts.FONT_DESCRIPTION,
                    Font(
                        getString(R.string.defaults_loadingScreens_desc_color),
                        "TimesModern-Regular",
                        resources.getInteger(R.integer.defaults_loadingScreens_desc_textSize)
                    )
                )
            ).putPairs(fonts)

            ExtendedStyleSettings(
                null,
                background,
                fonts
            )
        }
    }

    /**
     * Edition browser style with background, highlight colour as tint and four fonts; title and
     * subtitle read the same colour and size resources and differ only in font face.
     */
    private fun createEditionBrowserStyle(): StyleSettings {
        return with(application) {

            val background = getString(R.string.defaults_backgroundColour)

            val tintColour = getString(R.string.defaults_highlightColour)

            //Fonts
            val fonts = HashMap<TemplateConsts.TemplateFonts, Font>()
            listOf(
                Pair(
                    TemplateConsts.TemplateFonts.FONT_TITLE,
                    Font(
                        getString(R.string.defaults_editionBrowser_title_color),
                        "Lato-Bold",
                        resources.getInteger(R.integer.defaults_editionBrowser_title_textSize)
                    )
                ),
                Pair(
                    TemplateConsts.TemplateFonts.FONT_SUBTITLE,
                    Font(
                        getString(R.string.defaults_editionBrowser_title_color),
                        "Lato-Regular",
                        resources.getInteger(R.integer.defaults_editionBrowser_title_textSize)
                    )
                ),
                Pair(
                    TemplateConsts.TemplateFonts.FONT_HEADLINE,
                    Font(
                        getString(R.string.defaults_editionBrowser_headline_color),
                        "Lato-Bold",
                        resources.getInteger(R.integer.defaults_editionBrowser_headline_textSize)
                    )
                ),
                Pair(
                    TemplateConsts.TemplateFonts.FONT_SUBHEADLINE,
                    Font(
                        getString(R.string.defaults_editionBrowser_subheadline_color),
                        "Lato-Regular",
                        resources.getInteger(R.integer.defaults_editionBrowser_subheadline_textSize)
                    )
                )
            ).putPairs(fonts)

            StyleSettings(background, tintColour, fonts)
        }
    }

    /**
     * Page browser style, which unlike the edition browser passes a default Toolbar and uses the
     * secondary text colour as tint.
     */
    private fun createPageBrowserStyle(): StyleSettings {
        return with(application) {

            val background = getString(R.string.defaults_backgroundColour)

            val tintColour = getString(R.string.defaults_textSecondaryColour)

            //Fonts
            val fonts = HashMap<TemplateConsts.TemplateFonts, Font>()
            // Subheadline takes its colour from the secondary text colour and its size from the
            // title size resource; subtitle also uses the title size.
            listOf(
                Pair(
                    TemplateConsts.TemplateFonts.FONT_HEADLINE,
                    Font(
                        getString(R.string.defaults_pageBrowser_headline_color),
                        "TimesModern-Regular",
                        resources.getInteger(R.integer.defaults_pageBrowser_headline_textSize)
                    )
                ),
                Pair(
                    TemplateConsts.TemplateFonts.FONT_SUBHEADLINE,
                    Font(
                        getString(R.string.defaults_textSecondaryColour),
                        "TimesModern-Regular",
                        resources.getInteger(R.integer.defaults_pageBrowser_title_textSize)
                    )
                ),
                Pair(
                    TemplateConsts.TemplateFonts.FONT_TITLE,
                    Font(
                        getString(R.string.defaults_pageBrowser_title_color),
                        "Lato-Bold",
                        resources.getInteger(R.integer.defaults_pageBrowser_title_textSize)
                    )
                ),
                Pair(
                    TemplateConsts.TemplateFonts.FONT_SUBTITLE,
                    Font(
                        getString(R.string.defaults_pageBrowser_subtitle_color),
                        "Lato-Regular",
                        resources.getInteger(R.integer.defaults_pageBrowser_title_textSize)
                    )
                )
            ).putPairs(fonts)

            // A Toolbar built with no arguments, so it carries only that class's defaults.
            val toolbar = Toolbar()
            StyleSettings(background, tintColour, toolbar, fonts)
        }
    }

    /**
     * Bookmarks style with a toolbar whose default title comes from the no-section string, plus
     * five fonts.
     */
    private fun createBookmarksStyle() : StyleSettings {
        return with(application) {

            val background = getString(R.string.defaults_backgroundColour)

            //toolbar
            val toolbar = Toolbar(
                defaultTitle = getString(R.string.defaults_tabs_noSection)
            )

            //tabs
            val tabs = getString(R.string.defaults_tabs_noSection)

            //Fonts
            val fonts = HashMap<TemplateConsts.TemplateFonts, Font>()
            // Title and subtitle share colour and size resources; description reuses the
            // subheadline colour and size resources.
            listOf(
                Pair(
                    TemplateConsts.TemplateFonts.FONT_TITLE,
                    Font(
                        getString(R.string.defaults_bookmarksBrowser_title_color),
                        "Lato-Bold",
                        resources.getInteger(R.integer.defaults_bookmarksBrowser_title_textSize)
                    )
                ),
                Pair(
                    TemplateConsts.TemplateFonts.FONT_SUBTITLE,
                    Font(
                        getString(R.string.defaults_bookmarksBrowser_title_color),
                        "Lato-Regular",
                        resources.getInteger(R.integer.defaults_bookmarksBrowser_title_textSize)
                    )
                ),
                Pair(
                    TemplateConsts.TemplateFonts.FONT_HEADLINE,
                    Font(
                        getString(R.string.defaults_bookmarksBrowser_headline_color),
                        "TimesModern-Regular",
                        resources.getInteger(R.integer.defaults_bookmarksBrowser_headline_textSize)
                    )
                ),
                Pair(
                    TemplateConsts.TemplateFonts.FONT_SUBHEADLINE,
                    Font(
                        getString(R.string.defaults_bookmarksBrowser_subheadline_color),
                        "TimesModern-Regular",
                        resources.getInteger(R.integer.defaults_bookmarksBrowser_subheadline_textSize)
                    )
                ),
                Pair(
                    TemplateConsts.TemplateFonts.FONT_DESCRIPTION,
                    Font(
                        getString(R.string.defaults_bookmarksBrowser_subheadline_color),
                        "TimesModern-Regular",
                        resources.getInteger(R.integer.defaults_bookmarksBrowser_subheadline_textSize)
                    )
                )
            ).putPairs(fonts)

            // The second argument is the tabs string, read from the same resource as the toolbar
            // title, where the edition and page builders pass a tint colour.
            StyleSettings(background, tabs, toolbar, fonts)
        }

    }
}
