/*
 * Hosts YourNewsTopicFragment for editing topics and reports the outcome to the caller when the
 * user leaves. onCreate wires the toolbar back button, colors the status bar and puts the fragment
 * into R.id.content with the launch extras as arguments. onBackPressed reads the fragment's
 * selected topic names and compares them with the list saved in PrefUtils. When they differ, it
 * saves the new list. It then returns "topic_pref_change" and "current_topics_count" through
 * setResult before finishing.
 */
package com.dorbeza.activities

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dorbeza.binding.TopicUtil
import com.dorbeza.fragments.YourNewsTopicFragment
import com.dorbeza.settings.PrefUtils
import com.dorbeza.util.EdgeToEdgeUtil
import com.main.paywall.PaywallHelper
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.settings.BasePrefUtils
import com.evrerel.android.commons.util.Utils

class YourNewsTopicsActivity : AppCompatActivity() {
    companion object {
        const val NO_FLAG = 0
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_your_news_topics)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The toolbar's back image calls onBackPressed, so it runs the same result logic as the
        // system back key.
        if (toolbar != null) {
            val backButton = toolbar.findViewById<ImageView>(R.id.back)
            if (backButton != null) {
                backButton.setOnClickListener { onBackPressed() }
            }
        }
        val window = window
        window.statusBarColor = resources.getColor(R.color.bar_topic_yournews)
        Utils.applyStatusBarStyle(this)


        val topicsScreen = YourNewsTopicFragment()
        // The caller's extras pass through unchanged as the fragment's arguments.
        topicsScreen.setArguments(intent.extras)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.content, topicsScreen, null)
        transaction.commit()

        EdgeToEdgeUtil().applyEdgeToEdge(this)
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.content)
        lateinit var selectedTopicList: ArrayList<String>
        if (fragment is YourNewsTopicFragment) {
            // Names are read before the expanded flags are reset. map is used only for its side
            // effect, and its result list is dropped.
            selectedTopicList = TopicUtil.getSelectedTopicNames(fragment.viewModel.topics.value!!)
            // Collapse every topic again
            fragment.viewModel.topics.value!!.map { topic -> topic.expanded = false }
        }

        // Sets the selected flag only for a logged-in user with at least one topic, and only while
        // "topics_selected" in GlobalAppSettings is still false.
        if (PaywallHelper.getInstance().isUserLoggedIn() && selectedTopicList.size > 0 &&
                !getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).getBoolean("topics_selected", false))
        {
            BasePrefUtils.setTopicsSelected(this)
        }

        val preferredTopics = PrefUtils.getSelectedTopics(this)
        var topicsChanged = false
        // Different sizes count as a change. With equal sizes the intersection decides: saved
        // [A,B,C] and selected [A,B,D] share [A,B], and 2 < 3 marks a change, while the same
        // members in another order do not. Before overwriting, the previous set is kept under
        // "selected_topics_init".
        if (preferredTopics.size != selectedTopicList.size) {
            getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).edit().putStringSet("selected_topics_init", HashSet(preferredTopics)).apply()
            PrefUtils.saveSelectedTopics(this, selectedTopicList)
            topicsChanged = true
        } else {
            val common: List<String> = selectedTopicList.intersect(preferredTopics.toList()).toList()
            if (common.size < preferredTopics.size) {
                getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).edit().putStringSet("selected_topics_init", HashSet(preferredTopics)).apply()
                PrefUtils.saveSelectedTopics(this, selectedTopicList)
                topicsChanged = true
            }
        }
        // The result reuses this activity's own intent, so the caller's original extras travel
        // back alongside the two new ones.
        intent.putExtra("current_topics_count", selectedTopicList.size)
        intent.putExtra("topic_pref_change", topicsChanged)
        setResult(Activity.RESULT_OK, intent)
        // setResult has to come before super.onBackPressed, which finishes the activity and
        // delivers the result.
        super.onBackPressed()
    }
}
