/*
 * Dispatches reader action events to one of several receiver objects, choosing the handler by an
 * integer route fixed at construction. Each route casts the stored target to one expected type and
 * reacts only to certain action names: it refreshes lists, saves edition state, opens settings
 * views or sends analytics events. Most routes wrap their work in a catch that turns any Throwable
 * into a ContentException and reports it, so a failure inside that work does not reach the caller.
 * Routes 1 and 4 also rebroadcast the action in-process under "newsstandManagerNotification", so
 * local receivers see it too.
 */
package com.sollario.reader_sdk.component.pageprompt

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.sollario.SollaRioHelper
import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioContentFragment
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.NewsstandManagerReceivedActionListener
import com.sollario.readerui.fragment.LibraryFragment
import com.sollario.readerui.fragment.SearchFragment
import com.sollario.timessdk.sdk.DeleteAllDataListener
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.sdk.manager.SdkSecurityManager
import com.sollario.timessdk.sdk.manager.tracking.SdkTrackingManager
import com.sollario.timessdk.ui.fragment.reader.menu.SettingsMenuFragment
import com.sollario.timessdk.ui.widget.TemplatesMenuDrawer
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * The target must match the route: 0 a PSPageSelectPrompt, 1 a NewsstandManager, 2 a
 * LibraryFragment, 3 a SearchFragment, 4 an SdkManager, 5 an SdkSecurityManager, 6 an
 * SdkTrackingManager, 7 a SettingsMenuFragment, 8 a TemplatesMenuDrawer, 9 a SollaRioHelper, and
 * any other value a SollaRioContentFragment. A mismatch throws ClassCastException from the cast,
 * which sits outside each route's try block and so reaches the caller.
 */
class ActionRouter(val target: Any, val route: Int) : IActionListener {
    /**
     * Only routes 0 and 6 pass on their target's answer; every other route returns false, even
     * after acting on the action.
     */
    override fun handleAction(action: Action?): Boolean {
        return when (route) {
            // Delegates entirely, returning whatever the prompt decides, including for a null
            // action.
            0 -> {
                (target as PSPageSelectPrompt).shouldHandleAction(action)
            }

            1 -> {
                val manager = target as com.sollario.readerui.component.NewsstandManager
                try {
                    if (action != null) {
                        // The rebroadcast comes before the edition update, so listeners get every
                        // non-null action whatever its name, and a later failure in the update
                        // does not undo the broadcast.
                        val intent = Intent("newsstandManagerNotification")
                        intent.putExtra("action", action)
                        LocalBroadcastManager.getInstance(manager.application).sendBroadcast(intent)

                        // Download-finished and deleted actions update the manager's copy of the
                        // edition. The update is direct when the action carries a ReaderEdition
                        // object; otherwise the edition is fetched by its guid.
                        if (action.name == Action.ActionName.DOWNLOAD_EDITION_FINISHED || action.name == Action.ActionName.DELETED_EDITION) {
                            val edition = action.params?.get(Action.ActionParam.EDITION)
                            if (edition is ReaderEdition) {
                                manager.mergeEdition(edition)
                            } else {
                                // This fallback lookup hands its result to a
                                // NewsstandManagerReceivedActionListener. If the action has
                                // neither an edition object nor a String guid, or there is no
                                // reader instance or content manager, nothing is updated.
                                val editionGuid = action.params?.get(Action.ActionParam.EDITION_GUID)
                                if (editionGuid is String) {
                                    ReaderManagerInstance.getInstance()?.contentManager?.getEdition(
                                        editionGuid,
                                        NewsstandManagerReceivedActionListener(manager)
                                    )
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // The report uses NewsstandManager's log tag and keeps the original throwable
                    // inside the ContentException.
                    NewsstandManager.reportException(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            NewsstandManager.logTag,
                            e
                        )
                    )
                }
                false
            }

            2 -> {
                val libraryFragment = target as LibraryFragment
                try {
                    if (action != null) {
                        // Bookmark changes refresh only the bookmarks list, and edition downloads
                        // or deletions refresh only the editions list. Other names leave the
                        // fragment untouched.
                        if (action.name == Action.ActionName.BOOKMARK_ADDED || action.name == Action.ActionName.BOOKMARK_REMOVED) {
                            libraryFragment.refreshBookmarks()
                        } else if (action.name == Action.ActionName.DOWNLOAD_EDITION_FINISHED || action.name == Action.ActionName.DELETED_EDITION) {
                            libraryFragment.refreshEditions()
                        }
                    }
                } catch (e: Throwable) {
                    // This exception is built with only a reason and a tag; the cause is attached
                    // on the next line, before reporting.
                    val contentException = ContentException(
                        ContentException.Reason.EXCEPTION,
                        "LibraryFragment"
                    )
                    contentException.setInternalException(e)
                    NewsstandManager.reportException(contentException)
                }
                false
            }

            3 -> {
                val searchFragment = target as SearchFragment
                try {
                    if (action != null) {
                        // Only an added bookmark triggers a redraw here; the matching search
                        // result row is found so its bookmark state can be rebound.
                        if (action.name == Action.ActionName.BOOKMARK_ADDED) {
                            val pageGuid = action.params?.get(Action.ActionParam.PAGE_GUID)
                            if (pageGuid is String) {
                                // -1 means no match. A null adapter or item list leaves it at -1,
                                // so nothing is notified.
                                var position = -1
                                searchFragment.searchAdapter?.items?.let { items ->
                                    for (i in items.indices) {
                                        val item = items[i]
                                        // The linear scan stops at the first BaseContent whose id
                                        // has the same characters as the page guid. For example,
                                        // with items [A, B, C] where only C's id equals the guid,
                                        // position becomes 2 and only row 2 is rebound.
                                        if (item is BaseContent && item.id != null && item.id?.contentEquals(
                                                pageGuid
                                            ) == true
                                        ) {
                                            position = i
                                            break
                                        }
                                    }
                                }
                                if (position != -1)
                                    // Notifying a single position rebinds that one row instead of
                                    // the whole list.
                                    searchFragment.searchAdapter?.notifyItemChanged(
                                        position
                                    )
                            }
                        }
                    }
                } catch (e: Throwable) {
                    val contentException = ContentException(
                        ContentException.Reason.EXCEPTION,
                        "SearchFragment"
                    )
                    contentException.setInternalException(e)
                    NewsstandManager.reportException(contentException)
                }
                false
            }

            4 -> {
                val sdkManager = target as SdkManager
                try {
                    if (action != null) {
                        val name = action.name
                        if (name != null) {
                            when (name) {
                                // Settings, language and theme changes all go to the same
                                // applySetting call, which receives the whole action.
                                Action.ActionName.SETTINGS_UPDATED, Action.ActionName.APP_LANGUAGE_UPDATED, Action.ActionName.APP_THEME_UPDATED -> {
                                    sdkManager.applySetting(action)
                                }

                                Action.ActionName.OPEN_CUSTOM_VIEW -> {
                                    action.params?.let { params ->
                                        if (params.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                                            // A missing or non-String value becomes "", which the
                                            // emptiness check below skips.
                                            val customView =
                                                params[Action.ActionParam.CUSTOM_VIEW] as? String ?: ""
                                            if (!TextUtils.isEmpty(customView)) {
                                                when (customView) {
                                                    "appShortCode" -> {
                                                        // The short code comes from the VALUE param. An
                                                        // absent, non-String or empty value means no reload
                                                        // happens.
                                                        if (params.containsKey(Action.ActionParam.VALUE)) {
                                                            val appShortCode =
                                                                params[Action.ActionParam.VALUE] as? String ?: ""
                                                            if (!TextUtils.isEmpty(appShortCode)) {
                                                                sdkManager.reloadViaAppCode(
                                                                    appShortCode
                                                                )
                                                            }
                                                        }
                                                    }

                                                    "autoDeleteDownloads" -> {
                                                        // This branch only writes a debug log entry.
                                                        Log.d("SettingsMenu", "SdkManager handledAction: AUTO_DELETE_DOWNLOADS via OPEN_CUSTOM_VIEW");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                Action.ActionName.AUTO_DELETE_DOWNLOADS_DATE -> {
                                    action.params?.let { params ->
                                        if (params.containsKey(Action.ActionParam.EDITION_GUID)) {
                                            val editionGuid =
                                                params[Action.ActionParam.EDITION_GUID] as? String
                                            // Only a null guid is skipped, so an empty String
                                            // still reaches the auto-cleaner. The call also needs
                                            // a non-null readerManager and autoCleaner.
                                            if (editionGuid != null) {
                                                sdkManager.readerManager?.autoCleaner?.saveEditionDownload(
                                                    sdkManager.application, editionGuid
                                                )
                                            }
                                        }
                                    }
                                }

                                Action.ActionName.DISPLAYED_EDITION -> {
                                    action.params?.let { params ->
                                        if (params.containsKey(Action.ActionParam.EDITION_GUID)) {
                                            val editionGuid =
                                                params[Action.ActionParam.EDITION_GUID] as? String
                                            // Marks the edition as opened by storing true under
                                            // its guid in the private "previouslyOpened"
                                            // preferences; commit writes synchronously on the
                                            // calling thread. Empty guids are skipped.
                                            if (editionGuid != null && !TextUtils.isEmpty(editionGuid)) {
                                                sdkManager.application?.let { application ->
                                                    application
                                                        .getSharedPreferences(
                                                            "previouslyOpened",
                                                            Context.MODE_PRIVATE
                                                        )
                                                        ?.edit()
                                                        ?.putBoolean(editionGuid, true)
                                                        ?.commit()
                                                }
                                            }
                                        }
                                    }
                                }

                                Action.ActionName.CUSTOM_ACTION -> {
                                    action.params?.let { params ->
                                        if (params.containsKey(Action.ActionParam.CUSTOM_ACTION_NAME)) {
                                            // A missing or non-String name becomes "", which
                                            // matches no case below.
                                            val customActionName =
                                                params[Action.ActionParam.CUSTOM_ACTION_NAME] as? String
                                                    ?: ""
                                            when (customActionName) {
                                                "deleteAllData" -> {
                                                    val activity =
                                                        sdkManager.readerManager?.activity
                                                    // The dialog needs an AppCompatActivity. Any other
                                                    // activity type, or no reader manager, skips it
                                                    // silently.
                                                    if (activity is AppCompatActivity) {
                                                        val builder =
                                                            AlertDialog.Builder(activity)
                                                        builder.setTitle(R.string.dataManagement_deleteAll_title)
                                                        builder.setMessage(R.string.dataManagement_deleteAll_desc)
                                                        builder.create()
                                                        // Confirming runs DeleteAllDataListener with the
                                                        // activity and the SDK manager. The cancel button
                                                        // has no listener and only dismisses the dialog.
                                                        val dialog = builder.setPositiveButton(
                                                            android.R.string.ok,
                                                            DeleteAllDataListener(
                                                                activity, sdkManager
                                                            )
                                                        )
                                                            .setNegativeButton(
                                                                android.R.string.cancel,
                                                                null
                                                            )
                                                            .create()
                                                        dialog.show()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                else -> {
                                }
                            }
                        }
                        // Unlike route 1, this broadcast follows the name-specific handling and
                        // runs even when the action has no name. It is skipped when no reader
                        // manager or application context is available.
                        val intent = Intent("newsstandManagerNotification")
                        intent.putExtra("action", action)
                        sdkManager.readerManager?.applicationContext?.let { applicationContext ->
                            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                        }
                    }
                } catch (e: Throwable) {
                    // Reported through ReaderManager, tagged with the target's class name, as
                    // routes 5, 7 and 8 also do.
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            sdkManager.javaClass.simpleName,
                            e
                        )
                    )
                }
                false
            }

            5 -> {
                val sdkSecurityManager = target as SdkSecurityManager
                try {
                    if (action != null) {
                        action.name
                    }
                } catch (e: Throwable) {
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            sdkSecurityManager.javaClass.simpleName,
                            e
                        )
                    )
                }
                false
            }

            6 -> {
                val sdkTrackingManager = target as SdkTrackingManager
                // Tracking runs only when at least one tracking system is configured, and this
                // route returns trackAction's result. The action must be non-null here: the
                // non-null assertion throws NullPointerException otherwise, and this route has no
                // catch.
                if (sdkTrackingManager.trackingSystems?.isNotEmpty() == true) {
                    sdkTrackingManager.trackAction(action!!)
                } else {
                    // With an empty or null list of tracking systems, the action is reported as
                    // not handled.
                    false
                }
            }

            7 -> {
                val settingsMenuFragment = target as SettingsMenuFragment
                try {
                    if (action != null) {
                        action.name?.let {
                            val actionName = action.name
                            when (actionName) {
                                // Back presses, reader mode, language and theme changes all redraw
                                // the settings list from the fragment's current items.
                                Action.ActionName.READER_BACK_KEY_PRESSED, Action.ActionName.READER_BACK_BUTTON_PRESSED, Action.ActionName.READER_MODE_UPDATED, Action.ActionName.APP_LANGUAGE_UPDATED, Action.ActionName.APP_THEME_UPDATED ->
                                {
                                    // Posting to the RecyclerView's message queue runs the update
                                    // on the main thread after the current work. Nothing runs if
                                    // the fragment has no RecyclerView.
                                    settingsMenuFragment.recyclerView?.post {
                                        settingsMenuFragment.adapter?.updateAdapterItems(
                                            settingsMenuFragment.items
                                        )
                                    }
                                }

                                Action.ActionName.OPEN_CUSTOM_VIEW -> {
                                    action.params?.let {
                                        if (action.params?.containsKey(Action.ActionParam.CUSTOM_VIEW) == true) {
                                            val customView: String? = action.params?.get(Action.ActionParam.CUSTOM_VIEW) as? String
                                            // Only the exact value "Settings" refreshes the list;
                                            // other custom views are ignored by this fragment.
                                            if (customView == "Settings") {
                                                settingsMenuFragment.recyclerView?.post() {
                                                    settingsMenuFragment.adapter?.updateAdapterItems(
                                                        settingsMenuFragment.items
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }

                                Action.ActionName.INITIALIZATION_STARTED -> {
                                    // Copies the adapter's current items into the fragment, so
                                    // later refreshes reuse them. Without an adapter the fragment
                                    // keeps its existing list.
                                    settingsMenuFragment.items =
                                        settingsMenuFragment.adapter?.items
                                            ?: settingsMenuFragment.items
                                }

                                else -> {
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            settingsMenuFragment.javaClass.simpleName,
                            e
                        )
                    )
                }
                false
            }

            8 -> {
                val drawer = target as TemplatesMenuDrawer
                try {
                    if (action != null) {
                        val name = action.name
                        if (name != null) {
                            when (name) {
                                Action.ActionName.OPEN_CUSTOM_VIEW -> {
                                    action.params?.let { params ->
                                        if (params.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                                            // The value must be a non-empty String; values of
                                            // other types are ignored without error.
                                            val customView = params[Action.ActionParam.CUSTOM_VIEW]
                                            if (customView is String && !TextUtils.isEmpty(customView)) {
                                                // Only the settings views the drawer knows how to show
                                                when (customView) {
                                                    "submenu", "textsize", "appShortCode", "editionStorage", "developer", "radioGroup", "data" ->
                                                        drawer.openSettingsFragment(params)
                                                }
                                            }
                                        }
                                    }
                                }

                                Action.ActionName.APP_JSON_READY -> {
                                    action.params?.let { params ->
                                        if (params.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                                            val customView = params[Action.ActionParam.CUSTOM_VIEW]
                                            // Back navigation happens only when the custom view
                                            // param is exactly "BackNavigationController", and the
                                            // whole params map is passed to the drawer.
                                            if (customView is String && !TextUtils.isEmpty(customView) && customView == "BackNavigationController") {
                                                drawer.navigateBack(params)
                                            }
                                        }
                                    }
                                }

                                else -> {
                                    //Do nothing
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            drawer.javaClass.simpleName,
                            e
                        )
                    )
                }
                false
            }

            9 -> {
                val helper = target as SollaRioHelper
                // This route has no outer catch, so a failure outside the PAGE_VIEW try block
                // reaches the caller.
                if (action != null) {
                    when (action.name) {
                        Action.ActionName.PAGE_LOAD_FAILED -> {
                            // Logs the PAGE_GUID param of a failed page load at error level.
                            Log.e(
                                "SollaRioHelper",
                                "PAGE_LOAD_FAILED. edition guid: " + action.getParam(Action.ActionParam.PAGE_GUID)
                            )
                        }

                        Action.ActionName.PAGE_VIEW -> {
                            val params = action.params
                            try {
                                val page = params[Action.ActionParam.PAGE]
                                var byline = ""
                                var headline = ""
                                if (page is TemplatePage) {
                                    // Byline and headline come from the first full article only. A
                                    // page that is not a TemplatePage, or that has no articles,
                                    // keeps both empty.
                                    val fullArticles = page.fullArticles
                                    if (!fullArticles.isNullOrEmpty()) {
                                        byline = fullArticles.firstOrNull()?.byline ?: ""
                                        headline = fullArticles.firstOrNull()?.headline ?: ""
                                    }
                                }
                                // A PopupPage's non-null name takes priority over the headline.
                                // For example, a TemplatePage whose first article has the headline
                                // "Local news" gives that articleName; a page with neither gives
                                // "", and no event is sent.
                                val articleName = (page as? PopupPage)?.name ?: headline
                                if (articleName.length > 0) {
                                    // Each cast needs the param to be present with exactly this
                                    // type. A missing or differently typed value throws, the catch
                                    // below logs the stack trace, and no event is sent.
                                    val date = params[Action.ActionParam.DATE] as String
                                    val publicationName = params[Action.ActionParam.PUBLICATION_NAME] as String
                                    val sectionName = params[Action.ActionParam.SECTION_NAME] as String
                                    val pageNum = params[Action.ActionParam.PAGE_NUM] as Int
                                    // The page number is sent as text, and the byline may be ""
                                    // when no article supplied one.
                                    helper.analytics.sendNewspaperArticleViewEvent(
                                        date,
                                        publicationName,
                                        sectionName,
                                        pageNum.toString(),
                                        byline,
                                        articleName
                                    )
                                }
                            } catch (e: Exception) {
                                Log.e("sendNewspaperArticleViewEventException", e.stackTraceToString())
                            }
                        }

                        else -> {
                        }
                    }
                }
                false
            }

            else -> {
                // Any route outside 0–9 lands here. The fragment's handleAction result is
                // discarded, and this route returns false.
                val sollaRioContentFragment = target as SollaRioContentFragment
                sollaRioContentFragment.handleAction(action)
                false
            }
        }
    }
}
