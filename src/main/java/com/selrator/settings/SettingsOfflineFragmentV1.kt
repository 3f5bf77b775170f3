/*
 * Builds the offline settings with the framework preference API. It inflates the XML screen and
 * takes its "prefCatOfflineSections" category, failing on the non-null cast if that category is
 * absent. It then adds one persistent, checked switch per section, keyed by section id and titled
 * with the navigation name or section name.
 */
package com.selrator.settings

import android.os.Bundle
import android.preference.PreferenceCategory
import android.preference.PreferenceFragment
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.IMainApp
import com.selrator.config.IConfigManager
import com.selrator.config.SiteServiceConfig
import com.evrerel.android.commons.config.BaseConfig

class SettingsOfflineFragmentV1 : PreferenceFragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    addPreferencesFromResource(R.xml.settings_offline_preferences)

    val category = findPreference("prefCatOfflineSections") as PreferenceCategory

    val configManager: IConfigManager? = (activity?.applicationContext as IMainApp).configManager;
    val sectionsBarConfig: BaseConfig? =
      if (configManager?.sectionsBarConfig != null) configManager?.sectionsBarConfig else configManager?.siteServiceConfig

    val sections = (sectionsBarConfig as SiteServiceConfig).sections

    sections.forEach {
      val switchPreference = WlSwitchPreferenceV1(category.context, null)
      switchPreference.key = it.sectionId
      switchPreference.title = it.sectionNavName ?: it.sectionName
      switchPreference.isPersistent = true
      switchPreference.isChecked = true
      category.addPreference(switchPreference);
    }

  }

  companion object
}
