/*
 * Specialises the base reader for template editions. Before content shows, it loads an edition's
 * sections and then its pullouts. After a load, it works out which page to jump to from a pending
 * section id or page id. It builds a page browser and swaps it into a container with a fade: a
 * flat page list, or, for replica PDF editions with articles and section pages, a section/article
 * container. It routes reader actions (article selection, popups, URIs, custom views,
 * back-to-section) onto page jumps, and builds share data for articles and pages. Each id jump
 * records a previous page, saved per edition guid in shared preferences, so a later BackToSection
 * action can return to it.
 */
package com.sollario.timessdk.ui.fragment.reader

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.sollario.configlib.model.ReaderSettings
import com.sollario.configlib.model.StyleSettings
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.reader.PagesAdapter
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.PageGroups
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.ReaderPage
import com.sollario.reader_sdk.component.`object`.content.ReaderSection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticleStub
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.fragment.reader.PSReader
import com.sollario.reader_sdk.util.PSLanguageTranslations
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.adapter.pages.SdkTemplatesPagesAdapter
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfPage
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.TemplatePageBrowserContainerFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.TemplatePageBrowserFragment
import com.sollario.timessdk.ui.widget.carousel.TemplateCarouselView
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * The class is open, and newPageBrowserFragment, newPageBrowserContainerFragment and
 * getShareThumbnailUri are open factory or hook methods for subclasses. Many lifecycle and loading
 * overrides are final, so subclasses cannot replace the jump, loading or page browser logic. Most
 * methods cast mPageCollection with `as TemplateEdition?`: a null collection yields null values,
 * but a collection of any other type throws ClassCastException.
 */
open class TemplateReader : PSReader() {

    companion object {
        /**
         * Looks up the fragment for the pager's current item only through the adapter's existing
         * fragments, so no fragment is created here. When that fragment is a TemplatePageFragment,
         * it is marked reload-pending. Failures are only printed, not reported, because this is
         * also run from a posted callback in doPostLoadPageJump.
         */
        fun markCurrentPageForReload(reader: TemplateReader) {
            try {
                val adapter = reader.mPagesAdapter
                if (adapter != null) {
                    // A null result (no fragment created yet for that position) or any other
                    // fragment type leaves nothing marked.
                    val existingFragment: Fragment? = adapter.getExistingFragment(reader.mViewPager.getCurrentItem())
                    if (existingFragment is TemplatePageFragment) {
                        existingFragment.markReloadPending()
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }

        /**
         * Removes whatever fragment currently sits in the container, then adds the new one with
         * fades and a back-stack entry, so Back pops it. Afterwards it notifies
         * BLOCK_READER_TOUCH_PAGE_BROWSER with FLAG true, the edition id and the caller's action
         * name. The reader's parent fragment manager is used, so containerViewId must belong to
         * the reader's host rather than to the reader itself.
         */
        fun replaceFragmentWithTransition(reader: TemplateReader, containerViewId: Int, fragment: BaseFragment, name: Action.ActionName) {
            try {
                val fm: FragmentManager = reader.getParentFragmentManager()
                val oldFragment: Fragment? = fm.findFragmentById(containerViewId)
                var ft: FragmentTransaction? = fm.beginTransaction()
                if (oldFragment != null) {
                    ft!!.remove(oldFragment)
                    ft.commit()
                    // The removal runs in its own transaction and is executed at once, so the old
                    // fragment is gone before the replace transaction starts. The removal is not
                    // added to the back stack, so popping the new fragment does not bring the old
                    // one back.
                    fm.executePendingTransactions()
                }
                ft = fm.beginTransaction()
                // In order, the four arguments are enter, exit, pop-enter and pop-exit animations,
                // so opening and Back both fade.
                ft.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out)

                ft.replace(containerViewId, fragment, null)
                ft.addToBackStack(null)
                ft.commit()
                // The reader's simple class name is passed as the action's source. The custom
                // action name lets listeners tell which feature raised the touch block.
                val action = Action(Action.ActionName.BLOCK_READER_TOUCH_PAGE_BROWSER, reader.javaClass.getSimpleName())
                action.addParam(Action.ActionParam.FLAG, true)
                val editionGuid: String? = reader.mPageCollection?.getId()
                action.addParam(Action.ActionParam.EDITION_GUID, editionGuid)
                action.addParam(Action.ActionParam.CUSTOM_ACTION_NAME, name)
                reader.addPageParams(action, reader.mCurrentPage)
                reader.addDefaultParams(action)
                // If the SDK instance, its reader manager or its action manager is null, the
                // safe-call chain skips the notification without error.
                SdkManagerInstance.instance?.readerManager?.actionManager?.notify(action)
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, reader.javaClass.simpleName, e))
            }
        }
    }

    /**
     * Given to the pages adapter in createPagesAdapter. It is also used for the edition guid
     * during article sharing and for editionUpdate custom views, and it is cleared in onDestroy.
     * The adapter receives the value held at adapter creation, so assigning the field later does
     * not change what the adapter holds.
     */
    @JvmField
    var contentDelegate: IContentDelegate? = null

    /**
     * Holds the UI_MODE_NIGHT_MASK bits seen last. onResume refreshes it, and
     * onConfigurationChanged compares against it so the page browser is rebuilt only when the
     * night-mode bits change, not on rotation or other configuration changes.
     */
    @JvmField
    var nightModeFlags: Int = 0

    /**
     * When non-empty, getPostLoadPageJumpNum resolves it to a group index. While it is non-null,
     * doPostLoadPageJump treats the jump number as an index rather than a page number.
     * doPostLoadPageJump nulls it only when its jump block actually runs.
     */
    @JvmField
    var pendingSectionId: String? = null

    /**
     * Set by setPostLoadPageJumpNum from the current page. getPostLoadPageJumpNum reads it and
     * nulls it only when pendingSectionId is empty, and then returns that page's page number.
     */
    @JvmField
    var pendingPageId: String? = null

    override fun getLayout(): Int {
        return R.layout.fragment_reader_templates
    }

    /**
     * Template editions expose no popup groups. OPEN_POPUP actions are handled in handleAction as
     * page jumps instead, and openPopupsList is empty.
     */
    final override fun getPopups(): PageGroups? {
        return null;
    }

    /**
     * Builds the flat page browser. It passes the current page's 1-based position and the edition
     * guid as arguments, and applies the reader style settings from the SDK config, or null when
     * there is no config. It switches off titles, strips, dividers, skip buttons and page numbers.
     * Sections are set only when the edition has templateSections: from the saved
     * pageBrowserSections when present, otherwise from a scan for templateSection pages. The pages
     * are always set from groups.pageList.
     */
    fun createPageBrowserFragment(groups: PageGroups, page: BaseReaderPage, args: Bundle): TemplatePageBrowserFragment {
        val fragment: TemplatePageBrowserFragment = newPageBrowserFragment()

        // The group index is 0-based and the browser expects a page number, so index 0 becomes
        // "arg_pagenum" 1.
        val pageNum = groups.getIndexForPage(page) + 1
        args.putInt("arg_pagenum", pageNum)
        args.putString("arg_edition_id", (mPageCollection as TemplateEdition?)?.editionGuid)

        fragment.setArguments(args)
        fragment.setPageCollection(mPageCollection as ReaderEdition?)

        val sdkManager = SdkManagerInstance.instance
        var styleSettings: StyleSettings? = null
        // Any missing link in the configModel, appStyle, readerSettings chain leaves styleSettings
        // null, and null is still passed to applyStyleSettings.
        if (sdkManager?.configModel != null) {
            styleSettings = sdkManager.configModel?.appStyle?.readerSettings?.styleSettings
        }
        fragment.applyStyleSettings(styleSettings)

        // Whether a close button shows comes from the boolean resource browser_pages_showClose, so
        // it can differ per build or resource qualifier.
        fragment.setShowClose(resources.getBoolean(R.bool.browser_pages_showClose))

        fragment.setShowTopTitle(false)
        fragment.setShowTopStrip(false)

        fragment.setShowDividers(false)
        fragment.setEnableSkipBtns(false)

        fragment.setApplyTopMargin(false)
        fragment.setApplyItemDecoration(true);

        fragment.disableHeadlineResize(false);
        fragment.showPageTitles = false;
        (fragment.mImageCarouselView as? TemplateCarouselView)?.showPageTitles = false;
        fragment.setShowPageNumbers(false);

        val pages: List<BaseReaderPage> = groups.pageList

        val edition = (mPageCollection as TemplateEdition?)

        if (edition?.templateSections != null) {
            val sections = ArrayList<ReaderSection>()
            // Each saved entry is read by position with keyAt. The key is a 0-based page index and
            // the value is the section name, which fills both name and id.
            val savedEditionPageList = edition.pageBrowserSections
            if (savedEditionPageList != null) {
                for (i in 0 until savedEditionPageList.size()) {
                    val key: Int = savedEditionPageList.keyAt(i)
                    val pageSection = savedEditionPageList.get(key)
                    val section: ReaderSection = ReaderSection()
                    section.name = pageSection
                    section.id = pageSection
                    // Example: a saved key of 4 named "Sport" gives startPage 5 and target "5", so
                    // targets are 1-based page numbers given as strings.
                    section.startPage = key + 1
                    section.target = (section.startPage).toString()
                    sections.add(section)
                }
            } else {
                // With no saved sections, every page whose template name is templateSection
                // (ignoring case) starts a section. Here the id is the page id rather than the
                // section name, and startPage is the page's first position in the list plus one; a
                // section page at position 0 gives startPage 1. indexOf rescans the list for every
                // match.
                for (p in pages) {
                    if (p is TemplatePage) {
                        if ("templateSection".equals(p.getOriginalTemplateName(), ignoreCase = true)) {
                            val section = ReaderSection()
                            section.name = p.section
                            section.id = p.getId()
                            section.startPage = pages.indexOf(p) + 1
                            section.target = (pages.indexOf(p) + 1).toString()
                            sections.add(section)
                        }
                    }
                }
            }
            // Only shrinks the list's spare capacity before handing it over; the contents are
            // unchanged.
            sections.trimToSize()
            fragment.setSections(sections)
        }

        fragment.setPages(pages)

        return fragment
    }

    open fun newPageBrowserFragment(): TemplatePageBrowserFragment {
        return TemplatePageBrowserFragment()
    }

    /**
     * Builds the section/article container used for replica PDF editions. A page whose level is
     * "article" (any case) opens browser mode 1 over the edition's articles. Any other level opens
     * mode 0 over its section pages. selectedPage must be a non-null TemplatePage, or the cast
     * throws. showPageBrowser reaches here only after isReplicaPdfSectionBrowser confirmed that
     * type.
     */
    fun createPageBrowserContainerFragment(selectedPage: BaseReaderPage?, args: Bundle): TemplatePageBrowserContainerFragment {
        val groups: PageGroups?
        val index: Int?
        val browserMode: Int
        if ((selectedPage as TemplatePage).getLevel().equals("article", ignoreCase = true)) {
            groups = (mPageCollection as TemplateEdition?)?.getArticles()
            index = groups?.getIndexForPage(selectedPage)
            browserMode = 1
        } else {
            groups = (mPageCollection as TemplateEdition?)?.getSectionPages()
            index = groups?.getIndexForPage(selectedPage)
            browserMode = 0
        }

        val fragment: TemplatePageBrowserContainerFragment = newPageBrowserContainerFragment()
        fragment.setArguments(args)
        fragment.edition = (mPageCollection as TemplateEdition?)
        // If the fragment reports that a mode is already applied, it re-applies its own stored
        // mode here. The new browserMode is set afterwards with setBrowserMode.
        if (fragment.isModeApplied()) {
            fragment.applyMode(fragment.getBrowserMode())
        }
        // A missing groups list gives a null index, so the page number falls back to 1. Otherwise
        // index 0 becomes page 1.
        fragment.pageNumber = (index ?: 0) + 1

        val sdkManager = SdkManagerInstance.instance

        var readerSettings: ReaderSettings? = null
        if (sdkManager?.configModel != null) {
            readerSettings = sdkManager.configModel?.appStyle?.readerSettings
        }

        fragment.setBrowserMode(browserMode)

        // Manual loading matches the "arg_manual_load" flag that showPageBrowser puts in args, so
        // the fragment does not load on its own.
        fragment.setManualLoad(true)

        // The bars and the close button may not exist before the fragment's view is created. The
        // null checks make these visibility calls no-ops in that case.
        if (fragment.getTopBar() != null) fragment.getTopBar()?.setVisibility(View.VISIBLE)
        fragment.setShowClose(resources.getBoolean(R.bool.browser_pages_showClose))
        if (fragment.getCloseButton() != null) {
            fragment.getCloseButton()?.setVisibility(if (fragment.getShowClose()) View.VISIBLE else View.GONE)
        }

        // Tabs and the bottom bar are hidden, so the container shows only the top bar with an
        // optional close button.
        fragment.setShowTabs(false)
        if (fragment.getBottomBar() != null) fragment.getBottomBar()?.setVisibility(View.GONE)

        fragment.setListener(createPageBrowserContainerListener(this))

        return fragment
    }

    open fun newPageBrowserContainerFragment(): TemplatePageBrowserContainerFragment {
        return TemplatePageBrowserContainerFragment()
    }

    /**
     * Runs after content loads to land on the wanted page. It acts only when content exists, the
     * pager and both adapters are present, and either a jump number is at least 0 or this is the
     * first load. The number is turned into a group index unless a section jump is pending. The
     * index is checked against the group range, and the reader either moves to it or re-settles on
     * the current or first index. Returns the jump number when it acted and -1 otherwise. Errors
     * become a reader load failure.
     */
    public final override fun doPostLoadPageJump(): Int {
        try {
            if (hasContent()) {
                var firstIndex: Int = mPageGroups!!.getFirstPageIndex()
                val lastIndex: Int = mPageGroups!!.getLastPageIndex()
                var jumpPageNum: Int = getPostLoadPageJumpNum()

                if (mViewPager != null && mViewPager.getAdapter() != null && mPagesAdapter != null && (jumpPageNum > -1 || mIsFirstLoad)) {
                    var jumpIndex: Int = jumpPageNum
                    if (pendingSectionId == null) {
                        // Without a pending section, the number is a page number and is converted
                        // to a group index. With one, getPostLoadPageJumpNum already returned a
                        // group index.
                        jumpIndex = mPageGroups!!.getIndexForPnum(jumpPageNum)
                    }

                    // Cleared here so a later load does not jump to the same section again.
                    pendingSectionId = null

                    // Reversed groups put the first index above the last, so the range test flips.
                    // Example: unreversed first 0, last 9: index 12 is invalid. Reversed first 9,
                    // last 0: index 5 is valid.
                    val isValidIndex: Boolean = if (mPageGroups!!.isReversed) jumpIndex >= lastIndex && jumpIndex <= firstIndex else jumpIndex >= firstIndex && jumpIndex <= lastIndex
                    if (isValidIndex) {
                        // The current item is set only when it differs, which avoids a redundant
                        // page-change callback from the pager.
                        if (mViewPager.currentItem != jumpIndex) {
                            mViewPager.setCurrentItem(jumpIndex)
                        }
                        // When the index is already current, onPageChanged is not re-run. Instead,
                        // marking for reload is posted to the pager's queue so it runs after the
                        // current pass.
                        if (mCurrentPageIndex != jumpIndex) {
                            onPageChanged(jumpIndex, false)
                        } else {
                            mViewPager?.post { markCurrentPageForReload(this) }
                        }
                    } else {
                        // An out-of-range jump re-settles on the current index, or on the first
                        // index when nothing is selected yet (-1).
                        onPageChanged(if (mCurrentPageIndex > -1) mCurrentPageIndex else firstIndex, false)
                    }
                    // The stored jump is cleared only after a handled jump. When the guard fails,
                    // it stays pending for the next call.
                    clearPostLoadPageJumpNum()
                    return jumpPageNum
                }
            }
            return -1
        } catch (t: Throwable) {
            readerLoadFailure(ContentException(ContentException.Reason.EXCEPTION, "TemplateReader", t))
        }
        return -1
    }

    /**
     * Resolves the post-load jump in three steps. A pending section id is matched ignoring case
     * against the edition's sections, and gives the group index of the first group holding a page
     * of that section name that is either a pullout or not the section's own templateSection
     * cover. Otherwise a pending page id gives that page's page number, and the id is consumed.
     * Otherwise, or when nothing matches, the base value is returned. pendingSectionId is not
     * cleared here, so repeated calls give the same index.
     */
    final override fun getPostLoadPageJumpNum(): Int {
        try {
            if (!TextUtils.isEmpty(pendingSectionId)) {
                var jumpPageIndex: Int = -1
                val sections: List<TemplateSection>? = (mPageCollection as TemplateEdition?)?.templateSections
                var sectionToJumpTo: TemplateSection? = null

                if (sections != null) {
                    sectionToJumpTo = sections.firstOrNull({ section -> section.getId().equals(pendingSectionId, ignoreCase = true) })
                    if (sectionToJumpTo != null) {
                        val pages: PageGroups? = (mPageCollection as TemplateEdition?)?.getPageGroups()
                        if (pages != null) {
                            loop@ for (i in 0 until pages.size) {
                                val group: PageGroup = pages.get(i)
                                for (j in 0 until group.getPages().size) {
                                    val groupPage: BaseReaderPage = group.getPages().get(j)
                                    if (groupPage is TemplatePage) {
                                        val isSectionPage: Boolean = groupPage.getOriginalTemplateName().equals("templateSection", ignoreCase = true)

                                        // Example: section "Sport" has its cover in group 3 and
                                        // its first article in group 4. The result is 4, unless
                                        // the cover is a pullout, which gives 3.
                                        if (groupPage.section.equals(sectionToJumpTo.getName(), ignoreCase = true) &&
                                                (groupPage.isPullout || !isSectionPage)) {
                                            jumpPageIndex = i
                                            break@loop
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (jumpPageIndex != -1) {
                    return jumpPageIndex
                }

            } else if (!TextUtils.isEmpty(pendingPageId)) {
                // Returns a page number, not an index. doPostLoadPageJump converts it because
                // pendingSectionId is empty on this path. A null mPageGroups throws here, and the
                // catch reports it before falling back to the base value.
                val page: BaseReaderPage? = mPageGroups!!.getPageById(pendingPageId)
                pendingPageId = null

                if (page != null) {
                    return page.pageNum
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplateReader", t))
        }


        return super.getPostLoadPageJumpNum()
    }

    /**
     * Content counts as ready only once the edition's templateSections have been loaded, on top of
     * the base conditions. Until then the sections and pullouts loading chain is still pending.
     */
    final override fun isContentReady(collection: PageCollection): Boolean {
        return super.isContentReady(collection) && (collection as TemplateEdition?)?.templateSections != null
    }

    /**
     * Shares only when the reader is usable and the page is a TemplatePage. The visible slide must
     * be a TemplatePageFragment or TemplatePdfPage, and the page's template must be
     * templateArticle, page_pdf or replica_pdf_page unless the allow-all flag is set. With a first
     * full article, that article is shared and the method returns. Otherwise a page-level share is
     * built from the edition names, the page content and the page image. Every path that does not
     * return, including errors, ends by calling the base doSharePage.
     */
    override fun doSharePage(page: BaseReaderPage) {
        try {
            if (usable() && page is TemplatePage) {
                val currentItem = mViewPager.getCurrentItem()
                val currentSlide: Fragment? = mPagesAdapter.getExistingFragment(currentItem)

                if ((currentSlide is TemplatePageFragment || currentSlide is TemplatePdfPage) && (resources.getBoolean(R.bool.flags_reader_allowShareAllPageTypes) || page.getOriginalTemplateName() == "templateArticle" || page.getOriginalTemplateName() == "page_pdf" || page.getOriginalTemplateName() == "replica_pdf_page")) {
                    val fullArticles = page.fullArticles
                    // Share TemplateArticle
                    val firstFullArticle = fullArticles?.get(0)

                    if (firstFullArticle != null) {
                        var isLowRes = false
                        val sdkManager = SdkManagerInstance.instance
                        if (sdkManager != null) {
                            isLowRes = sdkManager.isLowResEdition((mPageCollection as TemplateEdition?)?.getEditionGuid())
                        }

                        val manager = ReaderManagerInstance.getInstance().getSharingManager()
                        // "<br />" tags are stripped only from the headline shown in the share.
                        // The raw headline goes to getShareThumbnailUri.
                        val headline = firstFullArticle.headline?.replace("<br />", "")

                        val link: String?
                        if (ReaderManagerInstance.getInstance().securityManager.isLoggedIn && NetworkUtils.isOnline(context)) {
                            link = firstFullArticle.uniqueId
                        } else if (!TextUtils.isEmpty(firstFullArticle.shareLink)) {
                            link = firstFullArticle.shareLink
                        } else {
                            link = getString(R.string.defaults_sharing_articleLink)
                                    .replace("{{{articleId}}}", firstFullArticle.uniqueId)
                        }
                        val articleHeadline = firstFullArticle.headline
                        val articleEditionGuid = firstFullArticle.editionGuid
                        var pageImageUrl: String? = null
                        val currentSdkManager = SdkManagerInstance.instance
                        if (currentSdkManager != null) {
                            var x2Url: String? = null
                            var x1Url: String? = null
                            // The first image's large and small URLs are passed to resolveLocalUrl
                            // with the low-res flag. The edition guid here comes from the content
                            // delegate's edition, not mPageCollection, and is null when no
                            // delegate is set.
                            if (firstFullArticle.images != null) {
                                x2Url = firstFullArticle.images?.get(0)?.image
                                x1Url = firstFullArticle.images?.get(0)?.imageSmall
                            }
                            val edition = contentDelegate?.getEdition() as TemplateEdition?
                            pageImageUrl = currentSdkManager.resolveLocalUrl(x2Url, x1Url, isLowRes, edition?.getEditionGuid())
                        }
                        // The resolved image URL goes in as the third argument. The result is null
                        // when thumbnails are disabled or the URL is empty, and then the share
                        // carries no image.
                        val uri = getShareThumbnailUri(articleHeadline, articleEditionGuid, pageImageUrl)
                        manager.share(activity, headline, "", link, uri, mRootView)
                        return
                    }

                    // The title is built by string concatenation, so a null publication or display
                    // name appears as the text "null". Example: names "Pub" and "Daily" on page 3
                    // give "Pub, Daily - Page 3".
                    val publicationName: String? = if (mPageCollection is ReaderEdition) (mPageCollection as TemplateEdition).publicationName else (mPageCollection as TemplateEdition?)?.name
                    val shareTitle = publicationName + ", " + (mPageCollection as TemplateEdition?)?.displayName + " - Page " + page.pageNum

                    val pageContent = page.getPageContent()
                    val shareDescription: String? = getShareDescription(pageContent)
                    val freshLink: String? = getShareLink(pageContent)

                    // Falls back to the endpoint manager's share link for the page's edition guid
                    // and page number when the page content gives no link.
                    val shareLink = if (TextUtils.isEmpty(freshLink)) ReaderManagerInstance.getInstance().getEndpointManager().getShareLink(page.getEditionGuid(), page.pageNum).toString() else freshLink

                    var uri: Uri? = null
                    if (!TextUtils.isEmpty(page.thumbnailUrl)) {
                        uri = Uri.parse(page.thumbnailUrl!!.replace("https://origin.", "https://"))
                    }
                    // Only when there is no thumbnail URL is a page JPG endpoint built from the
                    // page's iOS pid and last-modified value.
                    if (uri == null && !TextUtils.isEmpty(page.getIosPid())) {
                        uri = ReaderManagerInstance.getInstance().getEndpointManager().getPageJpgEndpoint(page.getIosPid(), page.lastModified)
                    }
                    // With an image, the reader's share helper is used, named by the page id or
                    // "image". Without one, the sharing manager shares text and link only.
                    if (uri != null) {
                        share(uri, shareTitle, shareDescription, shareLink, page.getPageId() ?: "image")
                    } else {
                        ReaderManagerInstance.getInstance().getSharingManager().share(activity, shareTitle, shareDescription, shareLink, null, mRootView)
                    }
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplateReader", e))
        }

        super.doSharePage(page)
    }

    /**
     * Returns false for template editions, the opposite of what the name suggests, without running
     * the base implementation.
     */
    final override fun savePSConfig(): Boolean {
        return false
    }

    /**
     * The collection must be a TemplateEdition; the cast sits outside the try, so another type
     * throws to the caller. After the base handling, non-empty sections mean the content is
     * already present: the opening is tracked again and the contents are delivered. Otherwise
     * sections, and then pullouts, are fetched. Example: an empty sections list goes to
     * obtainSections, which sees non-null sections and jumps straight to loadPullouts.
     */
    public final override fun onCollectionObtained(collection: PageCollection) {
        val collection: TemplateEdition = collection as TemplateEdition

        super.onCollectionObtained(collection)
        try {
            var contentAlreadyObtained: Boolean = false
            if (collection != null) {
                val sections: List<TemplateSection>? = collection.templateSections
                if (sections != null && sections.size > 0) {
                    contentAlreadyObtained = true
                }
            }
            if (contentAlreadyObtained) {
                // Resetting the flag first makes trackEditionOpened record this opening even if an
                // earlier one was already tracked.
                alreadyTrackedOpening = false
                trackEditionOpened()
                onContentsObtained(collection)
            } else {
                obtainSections(collection, onCollectionObtainedListener(this, collection))
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplateReader", t))
        }
    }

    /**
     * Reacts only to a change in the night-mode bits. The field is updated first, then any page
     * browser in pageBrowser_container is removed synchronously and shown again, so it is rebuilt
     * under the new configuration. When no browser is open, the method returns after updating the
     * field. A failed removal is reported, and the browser is not reopened.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            val currentNightModeFlags: Int = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
            if (nightModeFlags != currentNightModeFlags) {
                nightModeFlags = currentNightModeFlags
                try {
                    val pageBrowserContainer: Fragment? = getParentFragmentManager().findFragmentById(R.id.pageBrowser_container)
                    if (pageBrowserContainer == null) {
                        return
                    }
                    val incomingFragmentTransaction: FragmentTransaction? = getParentFragmentManager().beginTransaction()
                    incomingFragmentTransaction?.remove(pageBrowserContainer)
                    incomingFragmentTransaction?.commit()
                    getParentFragmentManager().executePendingTransactions()
                } catch (t: Throwable) {
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
                    return
                }
                // showPageBrowser posts its replace to the root view, so the new browser appears
                // after this call returns.
                showPageBrowser(R.id.pageBrowser_container)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplateReader", t))
        }
    }

    override fun onDestroy() {
        // The delegate is dropped before the base teardown, so nothing reached from this reader
        // keeps it after destruction.
        contentDelegate = null
        super.onDestroy()
    }

    /**
     * After the base page change, landing on a templateSection page clears the previous page and
     * saves that. A later BackToSection then has no path back and uses the article-matching branch
     * instead. The current page fragment is then marked reload-pending, and any error here becomes
     * a reader load failure.
     */
    override fun onPageChanged(index: Int, forceUpdate: Boolean) {
        super.onPageChanged(index, forceUpdate)
        try {
            if (mCurrentPage is TemplatePage) {
                if ("templateSection" == (mCurrentPage as TemplatePage).getOriginalTemplateName()) {
                    // Clear the previous page when a section page is shown
                    try {
                        mPreviousPage = null
                        // Saving with no previous page writes null for the edition key, and
                        // SharedPreferences treats a null string as removing that key.
                        savePreviousPageId()
                    } catch (t: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplateReader", t))
                    }
                }
            }
            if (mPagesAdapter != null) {
                val currentItem = mViewPager.getCurrentItem()
                val page: Fragment? = mPagesAdapter.getExistingFragment(currentItem)
                if (page is TemplatePageFragment) {
                    page.markReloadPending()
                }
            }
        } catch (t: Throwable) {
            readerLoadFailure(ContentException(ContentException.Reason.EXCEPTION, "TemplateReader", t))
        }
    }

    /**
     * Marks the visible template page reload-pending after resume, and records the night-mode bits
     * so onConfigurationChanged compares against the mode in effect now.
     */
    final override fun onResume() {
        super.onResume()

        try {
            if (mPagesAdapter != null) {
                val currentItem = mViewPager.getCurrentItem()
                val page: Fragment? = mPagesAdapter.getExistingFragment(currentItem)
                if (page is TemplatePageFragment) {
                    page.markReloadPending()
                }
            }
            nightModeFlags = resources.getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK
        } catch (t: Throwable) {
            t.printStackTrace()
        }

    }

    /**
     * Left empty because template editions have no popup list (getPopups returns null).
     */
    final override fun openPopupsList(article: BaseReaderPage) {
    }

    /**
     * Besides storing the number in the base class, it saves the current page's id.
     * getPostLoadPageJumpNum resolves that id first when no section jump is pending, so the id
     * wins over the stored number. The id is that of the current page, not of the page with the
     * given number.
     */
    final override fun setPostLoadPageJumpNum(postLoadPageJumpNum: Int) {
        super.setPostLoadPageJumpNum(postLoadPageJumpNum)
        try {
            if (mCurrentPage != null) {
                pendingPageId = mCurrentPage!!.pageId
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Picks the page at the current group index. A replica PDF edition with articles and section
     * pages gets the container fragment; anything else gets the flat browser. The swap is posted
     * to the root view, while the PAGEBROWSER_VISBILITY_CHANGED analytics action with VISIBLE is
     * sent at once, before the posted swap runs. Nothing happens when the edition has no page
     * groups. An out-of-range current index throws into the outer catch.
     */
    public final override fun showPageBrowser(viewId: Int) {
        try {
            val pageGroups: PageGroups? = (mPageCollection as TemplateEdition?)?.pageGroups
            val pageBrowserFragment: BaseFragment
            if (pageGroups != null) {
                val args: Bundle = Bundle()
                args.putBoolean("arg_manual_load", true)
                val basePage: BaseReaderPage = pageGroups.get(getCurrentPageIndex()).getPage()

                if (isReplicaPdfSectionBrowser(basePage)) {
                    pageBrowserFragment = createPageBrowserContainerFragment(basePage, args)
                } else {
                    pageBrowserFragment = createPageBrowserFragment(pageGroups, basePage, args)
                }

                try {
                    // The posted lambda runs later, outside this try, but
                    // replaceFragmentWithTransition catches and reports its own errors.
                    mRootView.post { replaceFragmentWithTransition(this, viewId, pageBrowserFragment, Action.ActionName.PAGEBROWSER_VISBILITY_CHANGED) }
                } catch (throwable: Throwable) {
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, throwable))
                }

                try {
                    // Analytics
                    val action = Action(Action.ActionName.PAGEBROWSER_VISBILITY_CHANGED, this.javaClass.simpleName)
                    action.addParam(Action.ActionParam.VISIBILITY, View.VISIBLE)
                    action.addParam(Action.ActionParam.CUSTOM_VIEW, "PageBrowser")
                    addPageParams(action, mCurrentPage)
                    addDefaultParams(action)
                    SdkManagerInstance.instance?.readerManager?.actionManager?.notify(action)
                } catch (e: Exception) {
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
                }

            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun createPagesAdapter(): PagesAdapter {
        // The child fragment manager makes page fragments children of the reader, and the delegate
        // held at this moment is handed over.
        return SdkTemplatesPagesAdapter(childFragmentManager, contentDelegate)
    }

    /**
     * Adds the edition's application guid on top of the base parameters, and only when it is
     * non-empty. Page browser actions, fragment transitions and rewritten OPEN_URI actions all
     * pass through here.
     */
    public override fun addDefaultParams(action: Action?) {
        super.addDefaultParams(action)
        if (action != null) {
            try {
                val applicationGuid: String? = (mPageCollection as TemplateEdition?)?.applicationGuid
                if (applicationGuid != null && applicationGuid.length > 0) {
                    action.addParam(Action.ActionParam.APPLICATION_GUID, applicationGuid)
                }
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
            }
        }
    }

    /**
     * Replaces a refreshed page in the groups. If the stored copy has full articles and the new
     * one has none, they are carried over so the refresh does not drop them. When setPage reports
     * the replaced position equals the current index, onPageChanged runs again. Example: page at
     * index 2 is current, setPage returns 2, and onPageChanged(2, false) follows. The method does
     * nothing when groups are null or empty.
     */
    public final override fun updatePageContent(page: ReaderPage?) {
        if (page != null) {
            try {
                if (mPageGroups != null && mPageGroups!!.size > 0) {
                    val existingPage: BaseReaderPage? = mPageGroups!!.getPageById(page.getId())
                    if (existingPage != null && page is TemplatePage) {
                        if ((existingPage as TemplatePage).fullArticles != null && page.fullArticles == null) {
                            page.fullArticles = existingPage.fullArticles
                        }
                    }
                    val index: Int = mPageGroups!!.setPage(page)
                    if (index > -1 && mCurrentPageIndex == index) {
                        onPageChanged(index, false)
                    }
                }
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplateReader", t))
            }
        }
    }

    final override fun obtainSections(collection: PageCollection?, listener: IContentManager.IContentListListener?) {
        // The cast makes Kotlin pick the more specific TemplateEdition? overload below, so this
        // does not call itself. A non-template collection throws at the cast, before that
        // overload's try.
        obtainSections((collection as TemplateEdition?), listener)
    }

    /**
     * When the double-page prompt is disabled by resource, the bookmark is toggled directly on the
     * current group's left and right pages. isBookmark is true only for add or remove bookmark
     * actions, so other actions pass false. Otherwise a message is chosen by action name, and
     * promptForDoublePage is shown. hasPModifier is true only for the two bookmark actions. Any
     * error is reported, and then the base handling runs.
     */
    final override fun bookmarkSavePageAction(action: Action) {
        try {
            val disableDoublePagePrompt = resources.getBoolean(R.bool.flags_disable_doublePagePrompt)
            if (disableDoublePagePrompt) {
                val isBookmark = (action.getName() == Action.ActionName.ADD_BOOKMARK || action.getName() == Action.ActionName.REMOVE_BOOKMARK)
                if (mCurrentPageGroup != null) {
                    if (mCurrentPageGroup!!.getLeft() != null) {
                        ReaderManagerInstance.getInstance().getBookmarkManager().toggleBookmark(mCurrentPageGroup!!.getLeft(),
                                getPageCollection(), isBookmark, null)
                    }
                    if (mCurrentPageGroup!!.getRight() != null) {
                        ReaderManagerInstance.getInstance().getBookmarkManager().toggleBookmark(mCurrentPageGroup!!.getRight(),
                                getPageCollection(), isBookmark, null)
                    }
                }
            } else {
                val psTranslations: PSLanguageTranslations? = PSLanguageTranslations.getInstance()

                var hasPModifier = false
                var dialogMessage: String

                val actionName: Action.ActionName? = action.getName()
                if (actionName == Action.ActionName.ADD_BOOKMARK) {
                    dialogMessage = getString(R.string.reader_dialog_selectPage_message_bookmark)
                    // A non-empty translated description overrides the resource message for
                    // add-bookmark. Remove-bookmark below follows the same rule.
                    if (psTranslations != null && PSUtils.isValidString(psTranslations.dpsDescriptionBookmark)) {
                        dialogMessage = psTranslations.dpsDescriptionBookmark
                    }
                    hasPModifier = true
                } else if (actionName == Action.ActionName.REMOVE_BOOKMARK) {
                    dialogMessage = getString(R.string.reader_dialog_selectPage_message_bookmark_remove)
                    if (psTranslations != null && PSUtils.isValidString(psTranslations.dpsDescriptionRemoveBookmark)) {
                        dialogMessage = psTranslations.dpsDescriptionRemoveBookmark
                    }
                    hasPModifier = true
                } else if (actionName == Action.ActionName.DOWNLOAD_PAGE) {
                    dialogMessage = getString(R.string.reader_dialog_selectPage_message_page_downloaded)
                    hasPModifier = false
                } else {
                    // Every action other than add, remove or download falls into this branch and
                    // shows the page-deleted message.
                    dialogMessage = getString(R.string.reader_dialog_selectPage_message_page_deleted)
                    hasPModifier = false
                }
                promptForDoublePage(mPageCollection, hasPModifier, dialogMessage, action)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplateReader", t))
            super.bookmarkSavePageAction(action)
        }

    }

    /**
     * Open hook for the share image. It returns null when the disable-thumbnail flag is set or the
     * third argument is null or empty, and otherwise parses the third argument unchanged.
     * doSharePage passes the resolved article image URL there.
     */
    open fun getShareThumbnailUri(headline: String?, editionId: String?, pageLastModified: String?): Uri? {
        var uri: Uri? = null;
        if (!resources.getBoolean(R.bool.flags_disable_sharePageThumbnail)) {
            if (pageLastModified != null && !TextUtils.isEmpty(pageLastModified)) {
                uri = Uri.parse(pageLastModified)
            }
        }
        return uri
    }

    /**
     * Returning true consumes an action; breaking out of the when hands it to the base handler.
     * ARTICLE_SELECTED with a non-empty guid returns the jump result directly, so a failed jump
     * returns false without base handling. OPEN_URI, OPEN_POPUP and SECTION_SELECTED are always
     * consumed once reached. Recognised custom views are consumed. LOGIN_LOGOUT still reaches the
     * base after its optional jump. Errors are reported, then base handling runs.
     */
    public override fun handleAction(action: Action): Boolean {
        try {
            when (action.getName()) {
                Action.ActionName.OPEN_MEDIA_OBJ -> {
                    val params = action.getParams()
                    if (params != null && !params.isEmpty()) {
                        params[Action.ActionParam.MEDIA_OBJECT]
                    }
                }

                Action.ActionName.ARTICLE_SELECTED -> if (action.getParams() != null && action.getParams()!!.containsKey(Action.ActionParam.PAGE_GUID)) {
                    // A PAGE_GUID that is not a String throws ClassCastException, which is
                    // reported before the base handler runs.
                    val articleId = action.getParam(Action.ActionParam.PAGE_GUID) as String
                    if (!TextUtils.isEmpty(articleId)) {
                        return jumpToPageById(action, articleId)
                    }
                }

                // Rewrites the URI into OPEN_CUSTOM_VIEW. When no custom view is given, a URL
                // ending in ".pdf" opens in "pdfFragment" or "browser" depending on a flag, and
                // anything else opens in "webview". Example: "doc.pdf" with the flag off gives
                // "browser". The original params map is changed in place and reused by the new
                // action.
                Action.ActionName.OPEN_URI -> if (action.getParams() != null) {
                    val params = action.getParams()
                    val uri = params[Action.ActionParam.URI]
                    val url: String? = if (uri is String) uri else null

                    val customViewObj: Any? = params!![Action.ActionParam.CUSTOM_VIEW]
                    var customView: String? = if (customViewObj is String) customViewObj else null
                    if (customView == null) {
                        customView = if (url != null && url.endsWith(".pdf")) {
                            if (resources.getBoolean(R.bool.flag_reader_openPdfLinksInFragment)) {
                                "pdfFragment"
                            } else {
                                "browser"
                            }
                        } else {
                            "webview"
                        }
                        params[Action.ActionParam.CUSTOM_VIEW] = customView
                    }

                    // Change open url to open custom view and build configuration
                    val nAction = Action(Action.ActionName.OPEN_CUSTOM_VIEW, "TemplateReader", params)
                    addDefaultParams(nAction)
                    ReaderManagerInstance.getInstance().getActionManager().notify(nAction)
                    return true
                }

                // A non-empty String POPUP_ID is treated as a page or article id for
                // jumpToPageById. Any other popup is consumed without moving.
                Action.ActionName.OPEN_POPUP -> {
                    val params = action.getParams()
                    if (params != null && !params.isEmpty()) {
                        val articleId = params[Action.ActionParam.POPUP_ID]
                        if (articleId is String && articleId.length > 0) {
                            return jumpToPageById(action, articleId)
                        }
                    }
                    return true
                }

                // Maps custom view names onto reader moves. "Home" goes to the start page,
                // "BackToSectionPdf" goes to index 0, and "editionUpdate" goes to the delegate.
                // The fit-to-width and page-mode config names are re-sent as their own actions,
                // carrying the VALUE parameter. BackToSection is handled below. Any other name
                // falls to the base handler.
                Action.ActionName.OPEN_CUSTOM_VIEW -> {
                    val params = action.getParams()
                    if (params != null && params.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                        val customView = params[Action.ActionParam.CUSTOM_VIEW]
                        if (!TextUtils.isEmpty(customView?.toString())) {
                            if ("Home" == customView) {
                                goToStartPage()
                                return true
                            } else if (Action.ActionName.TOGGLE_FIT_TO_WIDTH.getConfigName() == customView) {
                                val nAction = Action(Action.ActionName.TOGGLE_FIT_TO_WIDTH, "TemplateReader")
                                nAction.addParam(Action.ActionParam.FIT_TO_WIDTH, params[Action.ActionParam.VALUE])
                                SdkManagerInstance.instance?.readerManager?.actionManager?.notify(nAction)
                                return true
                            } else if (Action.ActionName.TOGGLE_PAGE_MODE.getConfigName() == customView) {
                                val nAction = Action(Action.ActionName.TOGGLE_PAGE_MODE, "TemplateReader")
                                nAction.addParam(Action.ActionParam.VALUE, params[Action.ActionParam.VALUE])
                                SdkManagerInstance.instance?.readerManager?.actionManager?.notify(nAction)
                                return true
                            } else if ("BackToSection" == customView) {
                                // With the back-button flag on and a previous page recorded, the
                                // reader returns to the matching page by id and then clears the
                                // previous page. The cleared value is not persisted. Otherwise it
                                // jumps to the group of the first page that shares an article guid
                                // with the current page. Both paths consume the action.
                                val backToSectionBtnOnly = resources.getBoolean(R.bool.showBackButtonFromSectionsOnly)
                                val hasPath = mPreviousPage != null

                                if (backToSectionBtnOnly && hasPath) {
                                    val pages: List<BaseReaderPage>? = (mPageCollection as TemplateEdition?)?.pages

                                    if (pages != null) {
                                        var matchedSectionPageId: BaseReaderPage? = null
                                        val size = pageCount

                                        // The loop runs to pageCount and has no break, so the last
                                        // page whose id matches the previous page's id, ignoring
                                        // case, is the one used.
                                        for (i in 0 until size) {
                                            val page: BaseReaderPage = pages.get(i)
                                            val pageId: String? = page.pageId

                                            if (pageId != null) {
                                                if (pageId.equals(mPreviousPage?.getPageId(), ignoreCase = true)) {
                                                    matchedSectionPageId = page
                                                }
                                            }
                                        }

                                        if (matchedSectionPageId != null) {
                                            // goToPage takes the page number, while the other
                                            // branch uses goToIndex with a group index.
                                            goToPage(matchedSectionPageId.pageNum)
                                        }
                                    }

                                    // Clear out our previous page
                                    mPreviousPage = null
                                    return true
                                }

                                try {
                                    if (mCurrentPage != null) {
                                        val matchingPage: TemplatePage? = findMatchingArticlePage()

                                        if (matchingPage != null) {
                                            val jumpIndex: Int? = mPageGroups?.getIndexForPage(matchingPage)
                                            if (jumpIndex != null) {
                                                goToIndex(jumpIndex)
                                            }
                                        }
                                    }
                                } catch (t: Throwable) {
                                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
                                }

                                return true
                            } else if ("editionUpdate" == customView) {
                                contentDelegate?.onEditionUpdate(action)
                                return true
                            } else if ("BackToSectionPdf" == customView) {
                                goToIndex(0)
                                return true
                            }
                        }
                    }
                }

                // Section selection is consumed here so the base reader does not act on it.
                Action.ActionName.SECTION_SELECTED -> return true

                Action.ActionName.LOGIN_LOGOUT -> if (resources.getBoolean(R.bool.returnToPageOneOnLogout)) {
                    // This move happens only when returnToPageOneOnLogout is set. The action then
                    // still falls through to the base handler.
                    goToIndex(0)
                }

                else -> {
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplateReader", t))
        }

        // Default handling
        return super.handleAction(action)
    }

    /**
     * Walks every page in group order, casting each to TemplatePage; a non-template page throws,
     * is reported, and null is returned. The result is the first page whose article stubs share
     * any articleGuid with the current page's stubs. Null comes back when there are no groups, the
     * current page has no stubs, or nothing matches. Example: current stubs {g1}, group 2's page
     * holds {g1} and no earlier page does, so group 2's page is returned.
     */
    fun findMatchingArticlePage(): TemplatePage? {
        try {
            if (mPageGroups != null) {
                val collection: PageGroups? = mPageGroups
                for (i in 0 until collection!!.size) {
                    val group: PageGroup = collection.get(i)
                    for (j in 0 until group.getPages().size) {
                        val article = group.getPages().get(j) as TemplatePage
                        if (article.articles != null) {
                            for (match in article.articles!!) {
                                if ((mCurrentPage as TemplatePage).articles != null) {
                                    for (current in (mCurrentPage as TemplatePage).articles!!) {
                                        if (current.articleGuid == match.articleGuid) {
                                            return article
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
        return null
    }

    /**
     * True only for a REPLICA_PDF edition, a TemplatePage and non-empty articles and section
     * pages, the two lists createPageBrowserContainerFragment reads from.
     */
    fun isReplicaPdfSectionBrowser(currentPage: BaseReaderPage): Boolean {
        if ((mPageCollection as TemplateEdition?)?.getEditionType() === ReaderEdition.EditionType.REPLICA_PDF && currentPage is TemplatePage) {
            val templateEdition: TemplateEdition? = mPageCollection as TemplateEdition?
            if ((templateEdition?.articles != null && templateEdition.articles!!.size > 0) &&
                    (templateEdition.sectionPages != null && templateEdition.sectionPages!!.size > 0)) {
                return true
            }
        }
        return false
    }

    /**
     * Records where a jump started. With no PAGE_NUM parameter, the current page is used. With an
     * Int PAGE_NUM, a dual-page group with PAGE_NUM 1 gives the left page. Otherwise the right
     * page is used when present, else the left. Example: dual group, PAGE_NUM 2, right present:
     * right page. A non-Int PAGE_NUM leaves the previous page unchanged, and null params throw
     * into the catch, which only prints.
     */
    fun setPreviousPageFromAction(action: Action, pid: String?) {
        try {
            if ((mPageCollection as TemplateEdition?)?.pages != null) {
                var itemNum: Number? = null
                if (action.getParams().containsKey(Action.ActionParam.PAGE_NUM)) {
                    val result = action.params!![Action.ActionParam.PAGE_NUM]
                    if (result is Int) {
                        itemNum = result
                    }
                } else {
                    mPreviousPage = mCurrentPage
                    return;
                }
                if (itemNum != null) {
                    val pageNum: Int = itemNum.toInt()
                    mPreviousPage = if (mCurrentPageGroup!!.isDualPage && pageNum == 1) mCurrentPageGroup!!.left else if (mCurrentPageGroup!!.hasRight()) mCurrentPageGroup!!.right else mCurrentPageGroup!!.left
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }

    }

    /**
     * Searches for an article guid or page id, ignoring case. The first pass scans groups in
     * order: left then right pages, or right alone when a group has no left. It considers only
     * "article"-level TemplatePages with non-empty stubs, and the page-id test runs only inside
     * the stub loop. On a match it records the previous page, saves it and jumps to that group.
     * The fallback pass follows, and false means an empty id, no match, or an error.
     */
    fun jumpToPageById(action: Action, pid: String?): Boolean {
        try {
            if (!TextUtils.isEmpty(pid)) {

                var groupIndex: Int = 0
                // groupIndex goes up by one per group, so it is the group's position in iteration
                // order and is what goToIndex receives.
                for (group: PageGroup? in mPageGroups!!) {
                    if (group!!.hasLeft()) {
                        val left: BaseReaderPage? = group.getLeft()
                        if (left is TemplatePage) {
                            if ("article".equals(left.getLevel(), ignoreCase = true)) {
                                val stubs: List<TemplateArticleStub>? = left.articles
                                if (stubs != null && stubs.isNotEmpty()) {
                                    for (sub in stubs) {
                                        if (pid!!.equals(sub.articleGuid, ignoreCase = true) || left.pageId.equals(pid, ignoreCase = true)) {
                                            // Perform jump
                                            setPreviousPageFromAction(action, pid)

                                            savePreviousPageId()
                                            // The previous page is recorded and saved before
                                            // goToIndex, so it reads the page and group being
                                            // left.
                                            goToIndex(groupIndex)
                                            return true
                                        }
                                    }
                                }
                            }
                        }
                        val right: BaseReaderPage? = group.right
                        if (right is TemplatePage) {
                            if ("article".equals(right.getLevel(), ignoreCase = true)) {
                                val stubs: List<TemplateArticleStub>? = right.articles
                                if (stubs != null && stubs.isNotEmpty()) {
                                    for (sub in stubs) {
                                        if (pid!!.equals(sub.articleGuid, ignoreCase = true) || right.pageId.equals(pid, ignoreCase = true)) {
                                            // Perform jump
                                            setPreviousPageFromAction(action, pid)

                                            savePreviousPageId()
                                            goToIndex(groupIndex)
                                            return true
                                        }
                                    }
                                }
                            }
                        }
                    } else if (group.hasRight()) {
                        val right: BaseReaderPage? = group.right
                        if (right is TemplatePage) {
                            if ("article".equals(right.getLevel(), ignoreCase = true)) {
                                val stubs: List<TemplateArticleStub>? = right.articles
                                if (stubs != null && stubs.isNotEmpty()) {
                                    for (sub in stubs) {
                                        if (pid!!.equals(sub.articleGuid, ignoreCase = true) || right.pageId.equals(pid, ignoreCase = true)) {
                                            // Perform jump
                                            setPreviousPageFromAction(action, pid)

                                            savePreviousPageId()
                                            goToIndex(groupIndex)
                                            return true
                                        }
                                    }
                                }
                            }
                        }
                    }
                    groupIndex++
                }

                // The fallback pass searches the flat page list. It looks first for an article or
                // PDF page holding the guid, then for any page whose id equals pid. The jump uses
                // the index of the group holding that page.
                val pages: List<BaseReaderPage>? = (mPageCollection as TemplateEdition?)?.pages
                if (pages != null) {
                    val size = pages.size
                    if (size > 0) {

                        // Only pages whose template is templateArticle or page_pdf are checked for
                        // the guid here. The first such page breaks the loop, and page ids are not
                        // compared in this step.
                        var matchedArticlePage: BaseReaderPage? = null
                        for (i in 0 until size) {
                            val page: BaseReaderPage? = pages.get(i)
                            if (page is TemplatePage) {
                                if ("templateArticle".equals(page.getOriginalTemplateName(), ignoreCase = true) || "page_pdf".equals(page.getOriginalTemplateName(), ignoreCase = true)) {
                                    val stubs: List<TemplateArticleStub>? = page.articles
                                    if (stubs != null && stubs.isNotEmpty()) {
                                        if (stubs.any { sub -> pid!!.equals(sub.articleGuid, ignoreCase = true) }) {
                                            matchedArticlePage = page
                                            break
                                        }
                                    }
                                }
                            }
                        }

                        var matchedSectionPageId: BaseReaderPage? = matchedArticlePage
                        // If it's not an article it might be a linked section
                        if (matchedSectionPageId == null) {
                            // This id search covers every page type, including section pages, so a
                            // link can land on a section cover.
                            for (i in 0 until size) {
                                val page: BaseReaderPage = pages.get(i)
                                val pageId: String? = page.pageId

                                if (pageId != null && pageId.equals(pid, ignoreCase = true)) {
                                    matchedSectionPageId = page
                                    break
                                }
                            }
                        }
                        if (matchedSectionPageId != null) {
                            // Perform jump
                            setPreviousPageFromAction(action, pid)

                            savePreviousPageId()
                            // The matched page is mapped back to its group index, because
                            // goToIndex moves by group, not by flat page position.
                            goToIndex(mPageGroups!!.getIndexForPage(matchedSectionPageId))

                            return true
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplateReader", t))
        }
        return false
    }

    /**
     * Writes the previous page's id to the "editions_jumpIndexes" preferences under the edition
     * guid, or null when there is none, which removes the key. commit writes synchronously on the
     * calling thread, so the saved value is current before the jump that follows it in
     * jumpToPageById.
     */
    fun savePreviousPageId() {
        try {
            val readerManager = ReaderManagerInstance.getInstance()
            if (readerManager != null) {
                val context = readerManager.getApplicationContext()
                if (context != null) {
                    val sharedPrefs = context.getSharedPreferences("editions_jumpIndexes", Context.MODE_PRIVATE)
                    if (sharedPrefs != null) {
                        val editor = sharedPrefs.edit()
                        if (editor != null) {
                            val editionGuid: String? = (mPageCollection as TemplateEdition?)?.getEditionGuid()
                            editor.putString(editionGuid, if (mPreviousPage != null) mPreviousPage!!.getPageId() else null)
                            editor.commit()
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplateReader", t))
        }

    }

    /**
     * Fetches pullouts from the database only when the edition, or its pullouts, is null, wrapping
     * the caller's listener for the result. Pullouts already present go straight to the listener.
     * Without an SDK manager nothing is requested and the listener is never called.
     */
    fun loadPullouts(edition: TemplateEdition?, listener: IContentManager.IContentListListener?) {
        if (edition?.getTemplatePullouts() == null) {
            val sdkManager = SdkManagerInstance.instance
            if (sdkManager != null) {
                sdkManager.readerManager?.contentManager?.getTemplatePulloutsFromDb(edition?.getEditionGuid(),
                        mContentOptions, obtainPulloutsListener(edition, listener))
            }
        } else if (listener != null) {
            listener.deliverContent(edition.getTemplatePullouts())
        }
    }

    /**
     * Fetches sections from the database when the edition, or its sections, is null, wrapping the
     * edition, this reader and the listener. When sections are already present, the pullout step
     * runs directly. With a null SDK manager no fetch starts and the listener is not called.
     * Errors are reported, not rethrown.
     */
    fun obtainSections(edition: TemplateEdition?, listener: IContentManager.IContentListListener?) {
        try {
            if (edition?.templateSections == null) {
                val sdkManager = SdkManagerInstance.instance
                if (sdkManager != null) {
                    sdkManager.readerManager?.contentManager?.getTemplateSectionsFromDb(edition?.getEditionGuid(), mContentOptions, obtainSectionsListener(edition, this, listener))
                }
            } else {
                loadPullouts(edition, listener)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplateReader", t))
        }

    }

}
