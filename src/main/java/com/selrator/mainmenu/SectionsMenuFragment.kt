/*
 * Shows a hierarchical section menu and keeps it filled from the section list of the host's
 * SectionsMenuManager. Each resume takes only the first list the manager emits, builds items from
 * it together with the recent sections, and sets them on the main thread. onPause cancels that
 * request. A click tells the host SectionsActivity, then searches the section tree again with
 * findSection and records the match as a recent section. The host must be a SectionsActivity and
 * also provide the manager, or the fragment throws.
 */
package com.selrator.mainmenu

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.SectionsActivity
import com.selrator.config.Section
import com.ixtania.android_google_analytics.AnalyticsUtils
import com.evrerel.view.menu.HierarchyMenuView
import com.evrerel.view.menu.MenuItem
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Both onAttach overloads reject any host that is not a SectionsActivity with
 * IllegalStateException.
 */
@Suppress("unused")
class SectionsMenuFragment : Fragment() {
	private val savedPath = "/saved"
	private var subscription: Subscription? = null
	private lateinit var menu: HierarchyMenuView
	private lateinit var analyticsUtils: AnalyticsUtils

	override fun onAttach(context: Context) {
		context as? SectionsActivity
			?: throw IllegalStateException("${SectionsActivity::class} instance is expected")
		super.onAttach(context)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_sections_menu, container, false)
		return view
	}

	override fun onPause() {
		super.onPause()
		subscription?.unsubscribe()
		subscription = null
	}

	override fun onResume() {
		super.onResume()
		// menuManager is read eagerly here, so a host without a provider throws from onResume
		// itself. Any stream error is swallowed, which leaves the menu's previous items in place.
		// The menu field is set in onViewCreated, which runs before this.
		subscription = Observable.just(menuManager)
			.flatMap { it.getSectionsObservable() }
			.take(1)
			.map { sections -> menu.buildItems(sections, menuManager.getRecentSections()) }
			.onBackpressureBuffer()
			.observeOn(AndroidSchedulers.mainThread())
			.onErrorResumeNext(Observable.empty())
			.subscribe { items -> menu.setItems(items) }
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		analyticsUtils = AnalyticsUtils(requireContext())
		menu = view.findViewById(R.id.menu)
		menu.setSectionClickListener { item -> handleMenuItemClick(item) }
	}

	private fun handleMenuItemClick(item: MenuItem) {
		(activity as? SectionsActivity)?.onSectionClicked(item.id, item.title.toString())
		// The subscription is not stored, so onPause does not cancel this lookup.
		Observable.just(menuManager)
			.flatMap { it.getSectionsObservable() }
			.take(1)
			.map { sections -> findSection(item, sections)?.let { menuManager.addRecentSection(it) } }
			.onErrorResumeNext(Observable.empty())
			.subscribe()
	}

	/**
	 * The host is re-read on every access. A detached fragment has a null context, which fails the
	 * check and throws as well.
	 */
	private val menuManager: SectionsMenuManager
		get() = if (context is SectionsMenuManagerProvider) {
			(context as SectionsMenuManagerProvider).sectionsMenuManager
		} else {
			throw IllegalStateException("Activity must implement SectionMenuManagerProvider")
		}

	companion object {
		@JvmStatic
		fun findSection(item: MenuItem, sections: List<Section>?): Section? {
			val id = item.id
			return sections?.firstNotNullOfOrNull {
				if ((it.subType.equals("enewspaper", ignoreCase = true) && it.sectionId == id)
					|| it.sectionPath == id
				) {
					it
				} else {
					findSection(item, it.sections)
				}
			}
		}
	}

	override fun onAttach(activity: Activity) {
		activity as? SectionsActivity
			?: throw IllegalStateException("${SectionsActivity::class} instance is expected")
		super.onAttach(activity)
	}
}
