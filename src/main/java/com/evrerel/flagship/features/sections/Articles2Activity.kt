/*
 * Hosts an ArticleFragment in a FrameLayout built in code. The window title comes from the
 * TITLE_KEY extra, and the fragment gets the intent extras unchanged as its arguments.
 */
package com.evrerel.flagship.features.sections

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.spreedinc.providers.talrotia.ladailynews.R

/** Shows the article of its extras (ArticleFragment.createArgs) in an ArticleFragment. */
class Articles2Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(ArticleFragment.TITLE_KEY)
        val container = FrameLayout(this).apply { id = R.id.article_container }
        setContentView(container)
        // Only on first creation. After recreation the fragment manager restores the fragment into
        // the container with the same id, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = ArticleFragment().apply { arguments = intent.extras }
            supportFragmentManager.beginTransaction().replace(R.id.article_container, fragment).commit()
        }
    }
}
