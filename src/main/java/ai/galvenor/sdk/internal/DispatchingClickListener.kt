package ai.galvenor.sdk.internal

import android.app.Dialog
import android.view.View

import com.dorbeza.activities.YourNewsOnBoardingActivity
import com.dorbeza.activities.YourNewsTopicsActivity
import com.main.paywall.ui.EmailConfirmFragment
import com.osano.mobile_sdk.ui.consent_categories.ConsentCategoryDialogFragment
import com.sollario.configlib.model.ToolbarItem
import com.sollario.psreadersdk.activity.archive.PSArchiveActivity
import com.sollario.psreadersdkcontainer.ui.fragment.publication.ReplicaPublicationFragment
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.BaseToolbarActivity
import com.sollario.reader_sdk.activity.reader.ReaderContainerActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.menu.PSMenuDrawer
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.tutorial.TutorialView
import com.sollario.reader_sdk.fragment.WebViewFragment
import com.sollario.reader_sdk.fragment.automation.Fragment_Setting_ForceDeleteEditions
import com.sollario.reader_sdk.fragment.popups.PSBookmarksFragment
import com.sollario.reader_sdk.fragment.popups.PSDownloadedFragment
import com.sollario.reader_sdk.fragment.reader.PSReader
import com.sollario.reader_sdk.fragment.withtoolbar.ReaderWithToolbarFragment
import com.sollario.reader_sdk.widget.DotProgressBar
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BookmarksAdapter
import com.sollario.readerui.fragment.BasePublicationFragment
import com.sollario.readerui.fragment.RecycledPublicationFragment
import com.sollario.readerui.fragment.SettingsFragment
import com.sollario.readerui.fragment.TodaysPaperFragment
import com.sollario.readerui.widget.PSDownloadButton
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.fragment.reader.StandaloneContentFragment
import com.sollario.timessdk.ui.fragment.reader.bookmark.BookmarkReader
import com.sollario.timessdk.ui.fragment.reader.content.TemplateAdvertImage
import com.sollario.timessdk.ui.fragment.reader.menu.SettingsMenuFragment
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.NavigationPanelView

/**
 * One click listener for many screens. kind picks the branch, and target must be the object that
 * branch casts to, otherwise the cast throws ClassCastException on click. Any kind above 28 is
 * treated as a SettingsMenuFragment.
 */
class DispatchingClickListener(
    private val target: Any,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> (target as InAppWebDialog).dismiss()
            1 -> {
                val b = target as BookmarkReader
                // Failures here are only printed, so a click that fails does nothing visible.
                try {
                    val web = b.embeddedView
                    // With an embedded view the click goes back within it; without one it falls
                    // back to the activity's back handling.
                    if (web != null) {
                        b.goBack()
                    } else {
                        b.activity?.onBackPressed()
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
            2 -> (target as Dialog).dismiss()
            3 -> (target as YourNewsOnBoardingActivity).onBackPressed()
            4 -> (target as YourNewsTopicsActivity).onBackPressed()
            5 -> (target as EmailConfirmFragment).interaction?.resendLink()
            6 -> (target as ConsentCategoryDialogFragment).dismiss()
            7 -> (target as PSArchiveActivity).openEdition(v)
            8 -> {
                val b = target as ReplicaPublicationFragment
                // The position tag must be a non-null Int; a missing tag or a null view makes this
                // cast throw.
                val pos = v?.getTag(R.id.tag_metaPosition) as Int
                val itemType = v?.getTag(R.id.tag_itemType) as? String
                val edition = when {
                    // A "supplement" item indexes the supplements list, and anything else indexes
                    // the adapter items. The same tag position is read against different lists.
                    itemType == "supplement" -> b.newsstandManager?.publicationGroup?.supplements?.get(pos) as ReaderEdition?
                    else -> b.adapter?.getItems()?.get(pos) as ReaderEdition?
                }
                edition?.let { b.openEdition(it) }
            }
            9 -> BaseToolbarActivity.onSelectTopic(target as BaseToolbarActivity, v)
            10 -> ReaderContainerActivity.onSelectTopic(target as ReaderContainerActivity, v)
            11 -> (target as PSMenuDrawer).onMenuItemClicked(v)
            12 -> TutorialView.onSkipClicked(target as TutorialView, v)
            13 -> (target as WebViewFragment).onRetryClicked(v)
            14 -> Fragment_Setting_ForceDeleteEditions.onDeleteClicked(target as Fragment_Setting_ForceDeleteEditions, v)
            15 -> PSBookmarksFragment.onSelectTopic(target as PSBookmarksFragment, v)
            16 -> PSDownloadedFragment.onSelectTopic(target as PSDownloadedFragment, v)
            17 -> PSReader.onSelectTopic(target as PSReader, v)
            18 -> ReaderWithToolbarFragment.onSelectTopic(target as ReaderWithToolbarFragment, v)
            19 -> (target as DotProgressBar).handleDotClick(v)
            20 -> {
                val b = target as BookmarksAdapter
                // A missing tag becomes -1, so the item lookup is skipped.
                val pos = v?.getTag(R.id.tag_metaPosition) ?: -1
                val item = if (pos != -1) b.getItems()?.get(pos as Int) else null
                if (item != null) b.clickHandler?.invoke(item)
            }
            21 -> {
                val b = target as BasePublicationFragment
                // No try here, so a missing tag or an out-of-range position throws out of the
                // click.
                val pos = v?.getTag(R.id.tag_metaPosition) as Int
                b.openEdition(b.adapter?.getItems()?.get(pos) as ReaderEdition?)
            }
            22 -> {
                val b = target as RecycledPublicationFragment
                val pos = v?.getTag(R.id.tag_metaPosition) as Int
                b.showEdition(b.adapter?.getItems()?.get(pos) as ReaderEdition?)
            }
            23 -> {
                val b = target as SettingsFragment
                try {
                    b.onSelectTopic(v)
                } catch (t: Throwable) {
                    // Errors are wrapped with the fragment's simple name and reported, not
                    // rethrown.
                    val cause = ContentException(ContentException.Reason.EXCEPTION, SettingsFragment::class.java.getSimpleName())
                    cause.setInternalException(t)
                    NewsstandManager.reportException(cause)
                }
            }
            24 -> {
                val b = target as TodaysPaperFragment
                try {
                    // Settings open only once the adapter exists, so clicks before the fragment is
                    // populated are ignored.
                    if (b.adapter != null) {
                        NewsstandManager.openSettings(b.activity)
                    }
                } catch (t: Throwable) {
                    val cause = ContentException(ContentException.Reason.EXCEPTION, TodaysPaperFragment::class.java.getSimpleName())
                    cause.setInternalException(t)
                    NewsstandManager.reportException(cause)
                }
            }
            25 -> {
                // Here target is a no-argument lambda. Failures are reported under the
                // PSDownloadButton name, not the caller's name.
                val function = target as (() -> Unit)
                try {
                    function.invoke()
                } catch (t: Throwable) {
                    val cause = ContentException(ContentException.Reason.EXCEPTION,
                        PSDownloadButton::class.java.getSimpleName())
                    cause.setInternalException(t)
                    NewsstandManager.reportException(cause)
                }
            }
            26 -> (target as StandaloneContentFragment).notifyCloseView()
            27 -> {
                val b = target as TemplateAdvertImage
                try {
                    val url = v?.getTag(com.sollario.reader_sdk.R.id.tag_metaItem) as? String
                    // An empty or missing URL tag makes the click do nothing.
                    if (!url.isNullOrEmpty()) {
                        val myActionAssets = Action()
                        myActionAssets.setName(Action.ActionName.OPEN_CUSTOM_VIEW)
                        SdkManagerInstance.instance?.readerManager?.actionManager?.addDefaultParams(myActionAssets)
                        myActionAssets.addParam(Action.ActionParam.CUSTOM_VIEW, "webview")
                        myActionAssets.addParam(
                            Action.ActionParam.URI,
                            if (!url.startsWith("http")) "https://$url" else url
                        )
                        SdkManagerInstance.instance?.readerManager?.actionManager?.notify(myActionAssets)
                    }
                } catch (t: Throwable) {
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                        b::class.java.getSimpleName(), t))
                }
            }
            28 -> {
                val b = target as NavigationPanelView
                var tab: NavigationPanelView.Tab? = null
                // Looks for the clicked view among the direct children; the child index is used as
                // the index into tabs, so both must be in the same order.
                for (i in 0..b.childCount - 1) {
                    if (b.getChildAt(i) == v) {
                        tab = b.tabs[i]
                        break
                    }
                }
                // If the clicked view is not a direct child, no tab is found and the click is
                // ignored.
                if (tab != null) {
                    b.tabClickListener?.onTabClick(tab)
                }
            }
            else -> {
                val b = target as SettingsMenuFragment
                if (v != null) {
                    try {
                        val pos = v.getTag(com.sollario.reader_sdk.R.id.tag_metaPosition)
                        // A tag that is not an Int skips the click without reporting anything.
                        if (pos is Int) {
                            val configItem = b.adapter?.getItems()?.get(pos) as IConfigItem?
                            if (configItem is ToolbarItem) {
                                val action = configItem.itemState?.action
                                if (action != null) {
                                    // A new Action is built from the item's stored action before
                                    // the origin and media object are set on it.
                                    val myAction = Action(action)
                                    myAction.setOrigin(b::class.java.getSimpleName())
                                    myAction.addParam(Action.ActionParam.MEDIA_OBJECT, configItem)
                                    ReaderManagerInstance.getInstance().actionManager.notify(myAction)
                                }
                            }
                        }
                    } catch (t: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                            b::class.java.getSimpleName(), t))
                    }
                }
            }
        }
    }
}
