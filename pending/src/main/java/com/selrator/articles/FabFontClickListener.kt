package com.selrator.articles

import android.view.View
import com.evrerel.text.FontSizeDialog
import com.evrerel.text.GlobalFontAdjustmentSpan

/** The article screen's font button: opens the font size slider, whose choice resizes the article. */
class FabFontClickListener(private val plugin: ArticlesFabPlugin) : View.OnClickListener {
    override fun onClick(view: View) {
        FontSizeDialog(plugin.activity, ArticlesStateListener(plugin.activity), GlobalFontAdjustmentSpan.MAX_LEVEL).show()
    }
}
