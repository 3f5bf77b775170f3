package com.evrerel.flagship.features.sections

import androidx.viewpager.widget.ViewPager
import com.evrerel.flagship.features.viewModel.TrendingNewsViewModel
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject

/**
 * Reports the selected page of a sections pager by the section's name (from the published section
 * names; the position when there is none) to the page-selection and active-section streams, then
 * runs onChange.
 */
class PageChangeNotifier(
    val onChange: () -> Unit,
    val pageSelected: PublishSubject<String>,
    val activeSection: BehaviorSubject<String>
) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        val name = TrendingNewsViewModel.sectionNames?.getOrNull(position) ?: position.toString()
        pageSelected.onNext(name)
        activeSection.onNext(name)
        onChange()
    }
}
