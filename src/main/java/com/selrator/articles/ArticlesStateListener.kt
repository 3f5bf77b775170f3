/*
 * Handles state events and font size choices for an article screen. call expects a Pair of
 * nullable flags: the first sets every plugin's visibility, and the second sets the save menu
 * item's checked state and icon, if the menu exists. onFontSizeChanged stores the chosen level
 * globally, saves it in private preferences and reapplies it to the content view.
 */
package com.selrator.articles

import android.content.Context
import android.view.View

import androidx.core.util.Pair

import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.plugins.ArticlesActivityPlugin
import com.evrerel.text.FontSizeDialog
import com.evrerel.text.GlobalFontAdjustmentSpan

import rx.functions.Action1

/**
 * Listener for article state and font size changes.
 */
class ArticlesStateListener(val activity: ArticlesActivity) : Action1<Any>, FontSizeDialog.OnFontSizeChangedListener {
    override fun call(param: Any) {
        val savedMetaCramState: Pair<Boolean?, Boolean?> = param as Pair<Boolean?, Boolean?>
        val activityClass = ArticlesActivity.activityClass
        // Comparing with true maps null to false, so a Pair of (null, null) hides the plugins and
        // shows the outline bookmark icon.
        val hasComment = savedMetaCramState.first == true
        val isSaved = savedMetaCramState.second == true
        val plugins = activity.getPlugins(ArticlesActivityPlugin::class.java)
        for (plugin in plugins) {
            plugin.onVisibilityChanged(hasComment)
            val articlesMenu = activity.menu
            if (articlesMenu != null) {
                val action_save_menu = articlesMenu.findItem(R.id.action_save_menu)
                action_save_menu.isChecked = isSaved
                action_save_menu.setIcon(if (isSaved) R.drawable.ic_bookmark else R.drawable.ic_bookmark_outline)
            }
        }
    }

    //font
    override fun onFontSizeChanged(progress: Int) {
        val fontSizeManager = activity.fontSizeManager!!
        val container = activity.findViewById<View>(R.id.content)
        GlobalFontAdjustmentSpan.fontSizeLevel = progress
        fontSizeManager.context.getSharedPreferences("FontSizeManager.fontPrefs", Context.MODE_PRIVATE).edit().putInt("FontSizeManager.fontSize", progress).apply()
        GlobalFontAdjustmentSpan.adjustFontSize(GlobalFontAdjustmentSpan.fontSizeLevel, container)
    }
}
