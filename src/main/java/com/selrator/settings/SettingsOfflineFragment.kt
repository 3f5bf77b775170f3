/*
 * Builds the offline settings screen in code rather than from XML. onCreatePreferences first reads
 * the setting definitions from the app's config manager and resolves three style resources. It
 * then attaches an empty screen and hands each top-level Setting to addPreferenceFromSetting,
 * which recurses into the children of categories. Once that tree exists, it finds the
 * "prefCatOfflineSections" category and appends one persistent switch per configured section. The
 * style fields and mPreferenceScreen must be set before addPreferenceFromSetting runs, because it
 * reads them for styling and as the root container.
 */
package com.selrator.settings

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.TypedValue
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.IMainApp
import com.selrator.config.IConfigManager
import com.selrator.config.Setting
import com.selrator.config.SiteServiceConfig
import com.evrerel.android.commons.config.BaseConfig
import com.evrerel.text.WpTextAppearanceSpan
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

class SettingsOfflineFragment : PreferenceFragmentCompat() {

  lateinit var mPreferenceScreen: PreferenceScreen
  private var interaction: BaseSettingsFragment.FragmentInteraction? = null
  private var titleStyleRes: Int = 0
  private var summaryStyleRes: Int = 0
  private var categoryStyleRes: Int = 0

  private fun resolveStringResource(resString: String): String {
    var ret = resString
    if (resString.contains("@string")) {
      ret = getString(resources.getIdentifier(resString, "string", activity?.packageName))
    }
    return ret
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Both attach overloads keep the host as the interaction callback only when it implements
    // FragmentInteraction; otherwise interaction stays null.
    if (context is BaseSettingsFragment.FragmentInteraction) {
      interaction = context
    }
  }

  override fun onAttach(activity: Activity) {
    super.onAttach(activity)
    if (activity is BaseSettingsFragment.FragmentInteraction) {
      interaction = activity
    }
  }

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    var settings: List<Setting> =
      (requireActivity().application as IMainApp).configManager.offlineSettingsConfig.settings

    // Load styles for this layout
    val a = requireActivity().obtainStyledAttributes(R.style.PreferenceStyle, com.selrator.maincontroller.R.styleable.PreferenceAppearance)
    // Reads resource ids from the styleable array by index, each falling back to PreferenceStyle
    // when unset; the TypedArray is recycled only after all three reads.
    titleStyleRes = a.getResourceId(31, R.style.PreferenceStyle)
    summaryStyleRes = a.getResourceId(32, R.style.PreferenceStyle)
    categoryStyleRes = a.getResourceId(30, R.style.PreferenceStyle)
    a.recycle()

    // The screen is attached before any setting is added, since top-level preferences go into
    // mPreferenceScreen and findPreference below searches it.
    mPreferenceScreen = preferenceManager.createPreferenceScreen(requireActivity())
    setPreferenceScreen(mPreferenceScreen)

    val tv = TypedValue()
    activity!!.theme.resolveAttribute(R.attr.preferenceTheme, tv, true)

    for (setting in settings) {
      addPreferenceFromSetting(setting, null)
    }

    // Yields null when no preference has this key or it is not a category; the section switches
    // below are then created but added nowhere.
    val category = findPreference<Preference>("prefCatOfflineSections") as? PreferenceCategory

    val configManager: IConfigManager? = (activity?.applicationContext as IMainApp).configManager
    val sectionsBarConfig: BaseConfig? =
      if (configManager?.sectionsBarConfig != null) configManager?.sectionsBarConfig else configManager?.siteServiceConfig

    val sections = (sectionsBarConfig as SiteServiceConfig).sections

    sections.forEach {
      // One switch Setting per section, titled with the navigation name when present, else the
      // section name.
      val sectionSetting = Setting(it.sectionId, title = it.sectionNavName ?: it.sectionName, settingsType = Setting.Type.SWITCH)

      val switchPreference = WlSwitchPreference(category?.context, sectionSetting)
      switchPreference.widgetLayoutResource = R.layout.switch_compat
      switchPreference.isPersistent = true
      category?.addPreference(switchPreference)
    }
  }

  private fun addPreferenceFromSetting(
    setting: Setting,
    category: PreferenceCategory?,
  ) {
    // Picks the preference class from the setting type; DIVIDER reuses a plain preference with the
    // divider layout, and any other type falls back to a plain preference.
    val preference = when (setting.settingsType) {
      Setting.Type.CATEGORY -> WlPreferenceCategory(activity, setting)
      Setting.Type.PREFERENCE -> WlPreference(activity, setting)
      Setting.Type.SWITCH -> WlSwitchPreference(activity, setting).apply {
        widgetLayoutResource = R.layout.switch_compat
      }
      Setting.Type.DIVIDER -> WlPreference(activity, setting).apply {
        layoutResource = R.layout.preference_category_divider
      }
      else -> {
        WlPreference(activity, setting)
      }
    }

    // The key, like every optional field below, is applied only when the setting provides it,
    // leaving the preference's own default otherwise.
    setting.key?.let { preference.key = it }

    setting.title?.let {
      var setTitle = titleStyleRes
      // Category titles use the category style; all other titles use the title style.
      if (preference is PreferenceCategory) setTitle = categoryStyleRes
      val context = requireActivity().applicationContext
      val title = resolveStringResource(it)
      // Apply the style's textAllCaps to the text manually:
      context.obtainStyledAttributes(setTitle, intArrayOf(android.R.attr.textAllCaps))
        .run {
          try {
            getBoolean(0, false)
          } finally {
            recycle()
          }
        }.let {
          // A title such as "Sections" becomes "SECTIONS" when textAllCaps is true; toString drops
          // this first span, so only the span added below with the application context reaches the
          // title.
          SpannableStringBuilder(if (it) title.uppercase(Locale.ROOT) else title)
            .apply {
              setSpan(
                WpTextAppearanceSpan(activity, setTitle),
                0,
                length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
              )
            }.toString()
        }.also {
          preference.title = SpannableStringBuilder(it)
            .apply {
              setSpan(
                WpTextAppearanceSpan(context, setTitle),
                0,
                length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
              )
            }
        }
    }

    setting.summary?.let {
      // The summary is resolved like the title and styled with the summary style across its whole
      // length.
      preference.summary =
        SpannableStringBuilder(resolveStringResource(it)).apply {
          setSpan(
            WpTextAppearanceSpan(requireActivity().applicationContext, summaryStyleRes),
            0,
            length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
          )
        }
    }
    setting.defaultValue?.let { preference.setDefaultValue(it) }

    setting.enabled?.let { preference.isEnabled = it }

    setting.persistent?.let { preference.isPersistent = it }
    setting.selectable?.let { preference.isSelectable = it }

    // Adds under the given category, or at the screen root when none; the preference joins the
    // hierarchy before its children are added to it.
    category?.addPreference(preference) ?: mPreferenceScreen.addPreference(preference)

    setting.children?.let {
      // Children are followed only for categories; children of any other type are ignored.
      if (preference is PreferenceCategory) {
        it.forEach { setting ->
          addPreferenceFromSetting(setting, preference)
        }
      }
    }
  }

  companion object {
    private val timeStampFormat =
      SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy")
  }

  private val counter = AtomicInteger()

  val handler = Handler()

}
