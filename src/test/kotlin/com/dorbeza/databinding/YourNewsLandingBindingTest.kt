/*
 * Exercises the generated data-binding classes for the topics landing screen. The first test
 * inflates the subscription fragment layout and binds a SubscriptionViewModel fed with seven
 * configured topics. It then lays out the RecyclerView and checks the adapter, grid span, item
 * count and the text colours of selected and unselected cells. The second test calls
 * DataBinderMapperImpl directly to check how it maps layout tags and binding ids, and how it
 * rejects views whose tag does not match the requested layout.
 */
package com.dorbeza.databinding

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import com.dorbeza.DataBinderMapperImpl
import com.dorbeza.binding.TopicUtil
import com.dorbeza.model.Topic
import com.dorbeza.settings.PrefUtils
import com.dorbeza.viewmodel.SubscriptionViewModel
import com.selrator.config.YourNewsTopicsConfig
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YourNewsLandingBindingTest {

    @Test
    fun landingPreviewsSixTopicsWithTheChosenOnesMarked() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // T2 is saved before the topics are read, so it arrives already selected.
        PrefUtils.saveSelectedTopics(activity, listOf("T2"))
        val config = YourNewsTopicsConfig(1, "", "", "", null,
            (1..7).map { Topic("$it", "T$it", "/t$it", null, emptyList()) })

        val binding = DataBindingUtil.inflate<FragmentNewsSubscriptionBinding>(
            activity.layoutInflater, R.layout.fragment_news_subscription, null, false)
        activity.setContentView(binding.root)
        val viewModel = SubscriptionViewModel()
        binding.setViewModel(viewModel)
        // The topics reach the view model after it is set on the binding; executePendingBindings
        // then pushes the adapter to the RecyclerView.
        viewModel.updateTopics(TopicUtil.getTopics(activity, config))
        binding.executePendingBindings()
        val grid = binding.recyclerId
        // The grid must be measured and laid out before getChildAt returns any cells; a height
        // spec of 0 is UNSPECIFIED, so the grid may take the height it needs.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0)
        grid.layout(0, 0, 1000, 2000)

        assertTrue(binding is FragmentNewsSubscriptionBindingImpl)
        assertSame(viewModel.adapter, grid.adapter)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        // Seven topics are configured, but the adapter exposes only six of them.
        assertEquals(6, grid.adapter!!.itemCount)
        assertEquals(1, viewModel.countSelectedTopics())
        // Cells follow topic order, so index 1 is T2 and index 0 is T1.
        val chosen = grid.getChildAt(1) as TextView
        val other = grid.getChildAt(0) as TextView
        assertEquals("T2", chosen.text.toString())
        assertEquals(activity.getColor(R.color.white), chosen.currentTextColor)
        assertEquals(activity.getColor(R.color.btn_txt_selector), other.currentTextColor)
    }

    @Test
    fun mapperMatchesLayoutsByTheirRootTag() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val mapper = DataBinderMapperImpl()
        assertEquals(R.layout.interest_list_item, mapper.getLayoutId("layout/interest_list_item_0"))
        // A tag that names no known layout maps to layout id 0.
        assertEquals(0, mapper.getLayoutId("layout/other_0"))
        assertEquals("item", mapper.convertBrIdToString(4))

        val item = TextView(activity).apply { tag = "layout/interest_list_item_0" }
        assertTrue(DataBindingUtil.bind<InterestListItemBinding>(item) is InterestListItemBindingImpl)
        // An untagged view for this layout yields null rather than an exception.
        assertNull(mapper.getDataBinder(null, View(activity), R.layout.activity_your_news_topics))
        val wrong = TextView(activity).apply { tag = "layout/customize_list_item_0" }
        // A tag naming a different layout from the one requested is rejected with
        // IllegalArgumentException, while a view with no tag at all fails with a RuntimeException.
        val error = runCatching { mapper.getDataBinder(null, wrong, R.layout.interest_list_item) }.exceptionOrNull()
        assertTrue(error is IllegalArgumentException)
        assertTrue(runCatching { mapper.getDataBinder(null, TextView(activity), R.layout.interest_list_item) }
            .exceptionOrNull() is RuntimeException)
    }
}
