/*
 * Runs the topic onboarding screen in one of two modes, chosen by the "from_no_topics_screen"
 * intent extra: a full-screen first-run look with a skip button, or a toolbar look with an apply
 * button. The hosted NewsSubscriptionLandingFragment calls back through the listener methods.
 * Choosing topics saves them and opens YourNewsTopicsActivity for a result, and onActivityResult
 * reloads the fragment's topics when that screen reports a change. Saving or skipping marks
 * "your_news_on_boarded" in GlobalAppSettings and finishes. MainActivity is opened on skip, and on
 * save unless the extra is true.
 */
package com.dorbeza.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dorbeza.binding.TopicUtil
import com.dorbeza.fragments.NewsSubscriptionLandingFragment
import com.dorbeza.model.Topic
import com.dorbeza.settings.PrefUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.settings.BasePrefUtils
import com.utils.Utils

class YourNewsOnBoardingActivity : AppCompatActivity(), NewsSubscriptionLandingFragment.OnFragmentInteractionListener {

    companion object {
        const val NO_FLAG = 0
    }
    /**
     * Set in onCreate from the intent extra and false until then. It decides which views are shown
     * and whether the skip button margin is adjusted.
     */
    var fromNoTopicsScreen = false
    override fun onTopicsSaved(item: ArrayList<Topic>) {
        // Marks onboarding done, then records the selection twice: as the BasePrefUtils flag and
        // as the list of selected topic names in PrefUtils.
        getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).edit().putBoolean("your_news_on_boarded", true).apply()
        BasePrefUtils.setTopicsSelected(this)
        PrefUtils.saveSelectedTopics(this, TopicUtil.getSelectedTopicNames(item))


        // Reads this activity's launching intent, because the local val below shadows it only
        // inside the block. In no-topics mode nothing new is started, so finish() returns to the
        // activity beneath this one in the back stack.
        if (!intent.getBooleanExtra("from_no_topics_screen", false)) {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("post_topic", true)
            intent.putExtra("from_no_topics_screen", false)
            startActivity(intent)}
        finish()
    }

    override fun onTopicsSelected(item: ArrayList<Topic>) {
        // Uses a local intent, so this activity's own intent keeps its "from_no_topics_screen"
        // extra for later reads.
        val intent = Intent(this, YourNewsTopicsActivity::class.java)
        PrefUtils.saveSelectedTopics(this, TopicUtil.getSelectedTopicNames(item))
        // Saving first gives YourNewsTopicsActivity's back handling its baseline, since it
        // compares against PrefUtils.getSelectedTopics. Request code 1 is matched in
        // onActivityResult.
        startActivityForResult(intent, 1)
    }

    override fun onSkip() {
        // Marks onboarding done like onTopicsSaved does, but saves no topics and always opens
        // MainActivity without extras.
        getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).edit().putBoolean("your_news_on_boarded", true).apply()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // 1 is the request code used when opening the topics screen
        if (requestCode == 1) {
            // The result intent is the one YourNewsTopicsActivity fills in onBackPressed. There,
            // "topic_pref_change" is true only when the new selection differs from the saved one.
            val fragment:NewsSubscriptionLandingFragment? = supportFragmentManager.findFragmentById(R.id.interestlistFragment) as NewsSubscriptionLandingFragment
            if (data!!.getBooleanExtra("topic_pref_change", false)) {
                val model = fragment!!.viewModel
                // Reloads topics through the fragment's config and swaps them into the view
                // model's adapter. The view model's list is refreshed before notifyDataSetChanged,
                // so rows rebind against the new data.
                val topics = TopicUtil.loadTopics(fragment.context!!, fragment.yourNewsTopicConfig)
                val adapter = model.adapter
                adapter.topics = topics
                model.topicList.value = model.currentTopics()
                model.onTopicsUpdated()
                adapter.notifyDataSetChanged()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate.setLocalNightMode(1)

        // requestWindowFeature must run before setContentView, which is why the mode check comes
        // first. FLAG_LAYOUT_NO_LIMITS lets the first-run layout draw under the status bar.
        if (intent.getBooleanExtra("from_no_topics_screen", false)) {
            window.statusBarColor = resources.getColor(R.color.bar_topic_yournews)
            fromNoTopicsScreen = true
        }else{
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            fromNoTopicsScreen = false
        }
        setContentView(R.layout.activity_your_news_onboarding)
        val cityScape = findViewById<ImageView>(R.id.cityscape)
        val tvSkip = findViewById<TextView>(R.id.tvSkip)
        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        var btnText = findViewById<TextView>(R.id.btnText)

        var forYouLogo = findViewById<ImageView>(R.id.for_you_logo)

        // Toolbar mode hides the cityscape and skip button and uses the toolbar as the action bar,
        // with up navigation sent to onBackPressed. The button shows the apply label with no icon.
        if (fromNoTopicsScreen)
        {
            cityScape.visibility = View.GONE
            tvSkip.visibility = View.GONE
            toolbar.visibility = View.VISIBLE
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)


            toolbar.setNavigationOnClickListener { onBackPressed() }

            btnText.setText(resources.getString(R.string.tv_apply))
            forYouLogo.visibility = View.VISIBLE
            btnText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        else
        {
            // First-run mode shows the cityscape and skip button, hides the toolbar, and puts an
            // arrow drawable at the end of the continue label. The drawable padding of 8 is in
            // pixels, not dp.
            cityScape.visibility = View.VISIBLE
            tvSkip.visibility = View.VISIBLE
            toolbar.visibility = View.GONE
            btnText.setText(resources.getString(R.string.subscription_prompt_continue))
            btnText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow, 0)
            btnText.setCompoundDrawablePadding(8)
            forYouLogo.visibility = View.GONE
        }

        // This Utils is com.utils.Utils, a different class from the fully qualified one used at
        // the end of onCreate.
        Utils().adjustToolbar(toolbar!!)
        // Move the skip button below the status bar
        if (!fromNoTopicsScreen) {
            // getIdentifier returns 0 when the dimen is missing, which selects the fallback.
            // Example at density 2.625: a 63 px status bar plus 16dp (42 px) gives a 105 px
            // margin, while the fallback is 32dp (84 px). The float sums are truncated by toInt.
            val statusBarHeightID: Int = resources.getIdentifier("status_bar_height", "dimen", "android");
            val statusBarSize: Int;
            if (statusBarHeightID > 0) {
                statusBarSize = resources.getDimensionPixelSize(statusBarHeightID) +
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics)
                        .toInt();
            } else {
                statusBarSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, resources.displayMetrics)
                        .toInt();
            }
            val skip = findViewById<TextView>(R.id.tvSkip);
            if (skip.visibility == View.VISIBLE) {
                val skipParams = skip.layoutParams;
                var params = skipParams as ViewGroup.MarginLayoutParams;
                // Sets only the top margin and resets the other three to 0. It runs in onCreate,
                // before the first layout pass.
                params.setMargins(0, statusBarSize, 0, 0)
            }
        }
        // Applied last, after the window color and flags above have been set.
        com.evrerel.android.commons.util.Utils.applyStatusBarStyle(this);
    }
}
