/*
 * Routes a single click to one of several behaviours, chosen by the integer `kind` fixed at
 * construction, and casts `target` to the type that behaviour expects, so a kind paired with the
 * wrong target fails with a cast exception. Most branches run the step inside a try/catch and
 * report failures through `ReaderManager.reportError` wrapped in a `ContentException` named after
 * the source. The bookmarks and downloads branches only print the stack trace. The two library
 * branches read a list position from the clicked view's tag and open a reader from the item at
 * that position. Any `kind` the `when` does not list falls through to the `else` branch, which
 * treats `target` as a `TemplateReaderActivity`.
 */
package app.ui.clicks

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.dorbeza.topicList.TopicItemHolderView
import com.osano.mobile_sdk.ui.consent_variant.timer.ConsentTimerDialogFragment
import com.sollario.psreadersdkcontainer.ui.fragment.LivePublishedTemplateReader
import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioBookmarksFragment
import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioDownloadsFragment
import com.sollario.psreadersdkcontainer.ui.fragment.library.DownloadedEditionLoadListener
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionManager
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.readerui.activity.PSArchiveActivity
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.ui.activity.BookmarkedEditionReaderActivity
import com.sollario.timessdk.ui.activity.PublishedEditionReaderActivity
import com.sollario.timessdk.ui.activity.TemplateReaderActivity
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentAccessExpired
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentErrorMessage
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentHelperScreenFinalPage
import com.sollario.timessdk.ui.fragment.reader.popover.IDismissListener
import com.sollario.timessdk.ui.fragment.withtoolbar.EditionsWithToolbarFragment
import com.sollario.timessdk.ui.viewholder.SettingsMenuButtonViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuEditTextViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuToggleViewHolder
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Shared click listener: [kind] selects which screen's click handling runs,
 * [target] is the screen, view holder or fragment it acts on.
 */
class ClickRouter(@JvmField val target: Any, @JvmField val kind: Int) : View.OnClickListener {

    /**
     * Only the toggle, bookmarks, downloads and archive branches read `v`; every other branch
     * ignores it, so a null view is harmless there.
     */
    override fun onClick(v: View?) {
        // Declared outside the `when` but assigned only in the toggle branch, and only when the
        // clicked view is a `SwitchCompat`.
        var button: CompoundButton? = null
        when (kind) {
            // Builds a CLOSE_VIEW action tagged with the custom-view name "accessExpired" and
            // hands it to the action manager reached through the SDK manager.
            FRAGMENT_ACCESS_EXPIRED -> {
                val expired = target as FragmentAccessExpired
                try {
                    val action = Action()
                    action.setName(Action.ActionName.CLOSE_VIEW)
                    action.addParam(Action.ActionParam.CUSTOM_VIEW, "accessExpired")
                    val sdkManager: SdkManager? = SdkManagerInstance.sdkManager
                    // Each link in the SDK manager → reader manager → action manager chain may be
                    // null; any missing link skips the notification without an error.
                    if (sdkManager != null) {
                        val readerManager: IReaderManager? = sdkManager.readerManager
                        if (readerManager != null) {
                            val actionManager: IActionManager? = readerManager.actionManager
                            actionManager?.notify(action)
                        }
                    }
                } catch (t: Throwable) {
                    // The failure is reported under the expired fragment's simple class name.
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            expired.javaClass.simpleName,
                            t
                        )
                    )
                }
            }
            FRAGMENT_ERROR_MESSAGE -> {
                // Dismissal is fully delegated to the fragment's listener; with no listener set,
                // the click does nothing.
                val listener: IDismissListener? = (target as FragmentErrorMessage).dismissListener
                listener?.onDismiss()
            }
            FRAGMENT_HELPER_SCREEN_FINAL_PAGE -> {
                val page = target as FragmentHelperScreenFinalPage
                try {
                    // The close action carries this fragment's simple class name as its second
                    // argument. Unlike the access-expired branch, there are no null checks here,
                    // so a missing manager surfaces as an exception in the catch below.
                    val action = Action(Action.ActionName.CLOSE_VIEW, page.javaClass.simpleName)
                    ReaderManagerInstance.getInstance().actionManager.notify(action)
                } catch (t: Throwable) {
                    // This branch reports under the fixed label "FragmentHelperScreen", not the
                    // class name.
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            "FragmentHelperScreen",
                            t
                        )
                    )
                }
            }
            FRAGMENT_EDITIONS_WITH_TOOLBAR -> {
                val fragment = target as EditionsWithToolbarFragment
                // Back is only triggered while interaction is not locked, so taps while further
                // actions are blocked do nothing.
                if (!fragment.isInteractionLocked) {
                    fragment.onBackPressed()
                }
            }
            SETTINGS_MENU_EDIT_TEXT_VIEW_HOLDER -> {
                // The holder is typed as its base button holder; only `titleView` is needed from
                // it.
                val holder: SettingsMenuButtonViewHolder = target as SettingsMenuEditTextViewHolder
                try {
                    val text: TextView? = holder.titleView
                    // Text is cleared only when the title view is an `EditText`; a plain
                    // `TextView` is left unchanged.
                    if (text is EditText) {
                        text.setText("")
                    }
                } catch (t: Throwable) {
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            holder.javaClass.simpleName,
                            t
                        )
                    )
                }
            }
            SETTINGS_MENU_TOGGLE_VIEW_HOLDER -> {
                val holder = target as SettingsMenuToggleViewHolder
                // A click from any other view type leaves `button` null, so no toggle action is
                // sent.
                if (v is SwitchCompat) {
                    button = v
                }
                if (button != null) {
                    try {
                        // Android's `CompoundButton` flips its checked state before calling the
                        // click listener, so `isChecked` is the state after this tap.
                        holder.sendToggleAction(button.isChecked)
                    } catch (t: Throwable) {
                        ReaderManager.reportError(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                holder.javaClass.simpleName,
                                t
                            )
                        )
                    }
                }
            }
            TOPIC_VIEW_HOLDER -> {
                val holder = target as TopicItemHolderView.TopicViewHolder
                // Forwards to the holder's own click handler with its `itemView`, not the view
                // that was clicked.
                holder.onClick(holder.itemView)
            }
            7 -> {
                null!!
            }
            8 -> {
                null!!
            }
            CONSENT_TIMER_DIALOG_FRAGMENT -> {
                (target as ConsentTimerDialogFragment).dismiss()
            }
            10 -> {
                null!!
            }
            PAGE_SUITE_BOOKMARKS_FRAGMENT -> {
                val fragment = target as SollaRioBookmarksFragment
                if (v != null) {
                    try {
                        // The list position is stored on the view under `tag_metaPosition`; a
                        // missing or non-Int tag makes the click do nothing.
                        val tag = v.getTag(R.id.tag_metaPosition)
                        if (tag is Int) {
                            val items = fragment.bookmarks
                            val content: BaseContent? = if (items != null) {
                                // For a tag of 2 and three bookmarks, this picks the third item;
                                // an out-of-range tag throws and is caught below.
                                items[tag] as BaseContent?
                            } else {
                                null
                            }
                            // Only reader pages open anything; other bookmark content is ignored.
                            if (content is BaseReaderPage) {
                                val options = ContentOptions()
                                options.layoutId = R.id.reader_fragment_target
                                options.pageNum = content.pageNum
                                // Template pages launch a separate activity; all other pages are
                                // loaded into `reader_fragment_target` at the stored page number.
                                if (content is TemplatePage) {
                                    options.pageType = "template"
                                    val activity: Context? = fragment.activity
                                    // A fragment without an activity cannot start one, so the
                                    // launch is skipped.
                                    if (activity != null) {
                                        val intent = Intent(activity, BookmarkedEditionReaderActivity::class.java)
                                        intent.putExtra("currentpageid", content.pageId)
                                        // When the page has an edition guid, a `ReaderEdition`
                                        // holding only that guid is attached to the intent through
                                        // the courier manager, keyed by the same guid.
                                        val editionGuid = content.editionGuid
                                        if (editionGuid != null) {
                                            val edition = ReaderEdition()
                                            edition.setEditionGuid(editionGuid)
                                            ReaderManagerInstance.getInstance().courierManager
                                                .passObjectViaIntent(intent, edition, editionGuid)
                                        }
                                        activity.startActivity(intent)
                                    }
                                } else {
                                    ReaderManagerInstance.getInstance()
                                        .loadReader(fragment.context, content.editionGuid, options, null)
                                }
                            }
                        }
                    } catch (t: Throwable) {
                        // Failures in this branch are only printed, not reported through
                        // `ReaderManager` as in the other branches.
                        t.printStackTrace()
                    }
                }
            }
            PAGE_SUITE_DOWNLOADS_FRAGMENT -> {
                val fragment = target as SollaRioDownloadsFragment
                if (v != null) {
                    try {
                        // The position is read the same way as in the bookmarks branch.
                        val tag = v.getTag(R.id.tag_metaPosition)
                        if (tag is Int) {
                            val adapter = fragment.h
                            // Items come through `fragment.h`. If it or its item list is null,
                            // `edition` stays null.
                            val items = adapter?.items
                            val edition: ReaderEdition? = if (items != null) {
                                items[tag] as ReaderEdition?
                            } else {
                                null
                            }
                            val options = ContentOptions()
                            options.layoutId = R.id.reader_fragment_target
                            // A null edition fails this check and reaches the else branch, which
                            // then passes a null guid to `loadReader`.
                            if (edition is TemplateEdition) {
                                options.pageType = "template"
                                options.fragmentClass = LivePublishedTemplateReader::class.java
                                options.activityClass = PublishedEditionReaderActivity::class.java
                                // The template edition is copied into a new `ReaderEdition`: its
                                // `editionGuid` becomes the id, and the publication id and URL are
                                // carried over. It is then loaded with the template reader
                                // fragment and published-edition activity classes and a
                                // `DownloadedEditionLoadListener`.
                                val readerEdition = ReaderEdition()
                                readerEdition.setId(edition.editionGuid)
                                readerEdition.setPublicationId(edition.publicationId)
                                readerEdition.setUrl(edition.url)
                                ReaderManagerInstance.getInstance()
                                    .loadReader(
                                        fragment.context,
                                        readerEdition,
                                        options,
                                        DownloadedEditionLoadListener()
                                    )
                            } else {
                                // Non-template editions are loaded by guid into
                                // `reader_fragment_target`, with no page number and no listener.
                                ReaderManagerInstance.getInstance()
                                    .loadReader(fragment.context, edition?.editionGuid, options, null)
                            }
                        }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }
            }
            PS_ARCHIVE_ACTIVITY -> {
                // Delegates to the archive activity's static handler with the activity and the
                // clicked view, which must not be null here.
                PSArchiveActivity.onAdapterItemClicked(target as PSArchiveActivity, v!!)
            }
            else -> {
                // Reached for every `kind` not listed above, including negative values and values
                // above 13.
                val activity = target as TemplateReaderActivity
                // Same guard as the toolbar fragment: back runs only while interaction is not locked.
                if (!activity.isInteractionLocked) {
                    activity.onBackPressed()
                }
            }
        }
    }

    /**
     * Each value must match the `kind` passed to the constructor for its target type. 7, 8 and 10
     * are matched by literal in `onClick` and have no named constant.
     */
    companion object {
        const val FRAGMENT_ACCESS_EXPIRED = 0
        const val FRAGMENT_ERROR_MESSAGE = 1
        const val FRAGMENT_HELPER_SCREEN_FINAL_PAGE = 2
        const val FRAGMENT_EDITIONS_WITH_TOOLBAR = 3
        const val SETTINGS_MENU_EDIT_TEXT_VIEW_HOLDER = 4
        const val SETTINGS_MENU_TOGGLE_VIEW_HOLDER = 5
        const val TOPIC_VIEW_HOLDER = 6
        const val CONSENT_TIMER_DIALOG_FRAGMENT = 9
        const val PAGE_SUITE_BOOKMARKS_FRAGMENT = 11
        const val PAGE_SUITE_DOWNLOADS_FRAGMENT = 12
        const val PS_ARCHIVE_ACTIVITY = 13
    }
}
