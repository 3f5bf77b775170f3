/*
 * Follows a browser VIEW link on the app's own domain, read from a string resource, from the
 * manifest's intent filter into MainActivity and on to the article screen. The link is first
 * resolved through the package manager, then replayed into MainActivity, and the activity it
 * starts is checked for the article extras and the task flags. The domain's root is replayed last
 * and must start nothing.
 */
package com.dorbeza.activities

import android.content.Intent
import android.net.Uri
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLinkTest {

    @Test
    fun linkOnTheAppDomainOpensTheArticleInANewTaskButTheBareDomainDoesNot() {
        val app = RuntimeEnvironment.getApplication()
        val domain = app.getString(R.string.applink_domain)
        val link = "https://$domain/california/story/2026-12-01/transit-plan"

        // the manifest routes the browser's VIEW intent for the domain to the main screen
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName)
        val target = app.packageManager.queryIntentActivities(view, 0).single().activityInfo
        assertEquals(MainActivity::class.java.name, target.name)

        // setClassName pins the resolved activity, so the same intent reaches MainActivity
        // directly with its data intact.
        Robolectric.buildActivity(MainActivity::class.java, view.setClassName(app, target.name)).setup()
        val article = shadowOf(app).nextStartedActivity
        assertEquals(LatArticlesActivity::class.java.name, article.component!!.className)
        assertEquals(link, article.getStringExtra("ArticlesActivity.article"))
        assertEquals(arrayListOf(link), article.getStringArrayListExtra("ArticlesActivity.articlesList"))
        // Flags are compared whole: exactly NEW_TASK and CLEAR_TASK are set, nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, article.flags)

        // the domain's root only opens the main screen
        val root = Intent(Intent.ACTION_VIEW, Uri.parse("https://$domain/")).setClassName(app, target.name)
        Robolectric.buildActivity(MainActivity::class.java, root).setup()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
