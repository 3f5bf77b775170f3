/*
 * Styles a tabbed fragment's root view and TabLayout from optional colour strings and a typeface,
 * and remembers which tab was selected. setupViews finds the content target and tabs, makes each
 * tab label single-line with a width measured in bold, links tab selection to
 * updateSelectedTabPosition and then applyStyling, and styles once. applyStyling tints the
 * backgrounds, the indicator and each tab's background, calls the overridable applyTabTextColors,
 * and bolds the selected label. The selected index is written to both the instance Bundle and
 * internal preferences under a key built from the runtime class name, read back in onCreate and
 * again in setupComponents.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.tab

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.tabs.TabLayout
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.component.NewsstandManager
import com.sollario.utilities.ColourUtils
import com.spreedinc.providers.talrotia.ladailynews.R

abstract class TabbedContentFragment : BaseFragment() {
    /**
     * Colour strings are parsed with ColourUtils; a null or empty one skips the styling step that
     * uses it.
     */
    var textColor: String? = null
    var textColorDark: String? = null
    var backgroundColor: String? = null
    var indicatorColor: String? = null
    var typeface: Typeface? = null
    var contentTarget: ViewGroup? = null
    var tabLayout: TabLayout? = null
    /**
     * -1 means no saved choice, and setupComponents then selects nothing.
     */
    var selectedTabIndex: Int = -1

    /**
     * Runs from setupViews, doOnPostResume and every tab selection, so it must be safe to repeat:
     * backgrounds are rebuilt and fonts reset on each call. Any Throwable is printed and
     * swallowed.
     */
    fun applyStyling() {
        try {
            //Force fragment to be styled
            val stylingManager = ReaderManagerInstance.getInstance().stylingManager

            if (!TextUtils.isEmpty(backgroundColor)) {
                val colorPrimary = ColourUtils.parseColour(
                    backgroundColor
                )
                stylingManager?.applyBackgroundColor(
                    mRootView, "reader_primary",
                    colorPrimary
                )
                stylingManager?.applyBackgroundColor(
                    tabLayout,
                    "reader_primary", colorPrimary
                )
            }

            if (tabLayout != null) {
                //Tab Selected Colors
                if (!TextUtils.isEmpty(indicatorColor)) {
                    val colorAccent = ColourUtils.parseColour(
                        indicatorColor
                    )
                    // The parsed indicator colour is passed to the styling manager under
                    // "reader_icon_primary", and its result becomes the indicator colour.
                    val tabIconColour = stylingManager?.getColor(
                        "reader_icon_primary",
                        colorAccent
                    )
                    if (tabIconColour != null) {
                        tabLayout?.setSelectedTabIndicatorColor(tabIconColour)
                    }
                }

                applyTabTextColors()

                val tabs = tabLayout
                if (tabs != null) {
                    val tabCount = tabs.tabCount
                    for (i in 0 until tabCount) {
                        val tab = tabs.getTabAt(i)
                        val tabView = tab?.view
                        // Each tab gets its own drawable from createTabBackground; a null result
                        // clears that tab's background.
                        tabView?.background = createTabBackground()
                        val v = findTextView(tab?.view)
                        if (v != null) {
                            // Only the selected tab is bold. Because this reruns on each
                            // selection, the previously selected tab returns to the plain
                            // typeface.
                            if (tab != null && tab.isSelected) {
                                v.setTypeface(typeface, Typeface.BOLD)
                            } else {
                                v.typeface = typeface
                            }
                        }
                    }
                }
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * Loads ps_tab_button_default and, if it is a StateListDrawable, tints the child used for
     * state_selected with the indicator colour after the styling manager has resolved it. Any
     * other drawable type is returned untinted. On a failure the exception is reported and null is
     * returned.
     */
    open fun createTabBackground(): Drawable? {
        try {
            val stateDrawable: Drawable? =
                resources.getDrawable(R.drawable.ps_tab_button_default, null)
            var tabColour = ColourUtils.parseColour(
                indicatorColor
            )
            val stylingManager = ReaderManagerInstance.getInstance().stylingManager
            if (stylingManager != null) {
                tabColour = stylingManager.getColor(
                    "reader_icon_primary",
                    tabColour
                )
            }
            if (stateDrawable is StateListDrawable) {
                var tabSelectedDrawable: Drawable?

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val selectedIndex =
                        stateDrawable.findStateDrawableIndex(intArrayOf(android.R.attr.state_selected))
                    tabSelectedDrawable =
                        stateDrawable.getStateDrawable(selectedIndex)
                } else {
                    // These methods are hidden before API 29, so they are reached through reflection
                    val findStateDrawableIndexMethod =
                        StateListDrawable::class.java.getMethod(
                            "getStateDrawableIndex",
                            *arrayOf<Class<*>>(
                                IntArray::class.java
                            )
                        )
                    val getStateDrawableMethod = StateListDrawable::class.java.getMethod(
                        "getStateDrawable",
                        *arrayOf<Class<*>>(
                            Int::class.javaPrimitiveType!!
                        )
                    )
                    // Looks up the index of the selected-state child, then fetches the drawable at
                    // that index.
                    tabSelectedDrawable =
                        (getStateDrawableMethod.invoke(
                            stateDrawable,
                            findStateDrawableIndexMethod.invoke(
                                stateDrawable, *arrayOf<Any>(
                                    intArrayOf(
                                        android.R.attr.state_selected
                                    )
                                )
                            ) as Int
                        ) as Drawable)
                }

                if (tabSelectedDrawable != null) {

                    // mutate() gives this drawable its own state, so the colour filter does not
                    // spread to other drawables loaded from the same resource.
                    tabSelectedDrawable = tabSelectedDrawable.mutate()
                    // SRC_ATOP keeps the drawable's alpha shape but paints it in the tab colour.
                    tabSelectedDrawable?.colorFilter = PorterDuffColorFilter(
                        tabColour,
                        PorterDuff.Mode.SRC_ATOP
                    )

                }
            }
            return stateDrawable
        } catch (th: Throwable) {
            NewsstandManager.reportException(
                ContentException(
                    ContentException.Reason.EXCEPTION, javaClass.simpleName, th
                )
            )
            return null
        }
    }


    /**
     * Depth-first search through children in index order. It returns the view itself if it is a
     * TextView, the first TextView found below it, or null. For example, a tab view holding an
     * ImageView and then a TextView yields the TextView.
     */
    fun findTextView(view: View?): TextView? {
        try {
            if (view is ViewGroup) {
                val childCount = view.childCount
                for (i in 0 until childCount) {
                    val textView = findTextView(
                        view.getChildAt(i)
                    )
                    if (textView != null) {
                        return textView
                    }
                }
            } else if (view is TextView) {
                return view
            }
        } catch (th: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION, javaClass.simpleName, th
                )
            )
        }
        return null
    }

    /**
     * Does nothing unless both colour strings are set. The normal-state colour is textColor parsed
     * directly. The selected-state colour is the styling manager's "reader_text_primary" result,
     * with textColorDark passed in.
     */
    open fun applyTabTextColors() {
        try {
            if (!TextUtils.isEmpty(textColorDark) && !TextUtils.isEmpty(textColor)) {
                val stylingManager = ReaderManagerInstance.getInstance().stylingManager

                if (stylingManager != null) {
                    val defaultLiteTextPrimary =
                        ColourUtils.parseColour(textColor)

                    val defaultTextPrimary = stylingManager.getColor(
                        "reader_text_primary", ColourUtils.parseColour(
                            textColorDark
                        )
                    )
                    // A colour that resolves to 0 (fully transparent black) is treated as unset,
                    // so the tab text colours are left unchanged.
                    if (defaultTextPrimary != 0 && defaultLiteTextPrimary != 0) {
                        tabLayout?.setTabTextColors(defaultLiteTextPrimary, defaultTextPrimary)
                    }
                }
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * Hook that subclasses extend. It copies the TabLayout's position, or 0 when there is no tab
     * layout.
     */
    open fun updateSelectedTabPosition() {
        selectedTabIndex = tabLayout?.selectedTabPosition ?: 0
    }

    /**
     * Restyles on every post-resume, so styling reflects the current state of the styling manager.
     */
    final override fun doOnPostResume(restored: Boolean) {
        super.doOnPostResume(restored)
        try {
            applyStyling()
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * Restores the index before super.onCreate. The key is the runtime class name plus
     * "lastSelectedTag", so each subclass keeps its own value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            if (savedInstanceState != null) {
                selectedTabIndex = savedInstanceState
                    .getInt(javaClass.getSimpleName() + "lastSelectedTag")
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Writes the same key to the Bundle and to internal preferences. commit() writes
     * synchronously, so the value outlives the process.
     */
    final override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(
            javaClass.getSimpleName() + "lastSelectedTag",
            selectedTabIndex
        )
        ReaderPreferences.getInternalPrefs().edit()
            .putInt(
                javaClass.getSimpleName() + "lastSelectedTag",
                selectedTabIndex
            ).commit()
        super.onSaveInstanceState(outState)
    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            // The stored preference overrides the Bundle value. The current field is only the
            // default, so with no preference the restored value or -1 remains.
            selectedTabIndex =
                ReaderPreferences.getInternalPrefs().getInt(
                    javaClass.getSimpleName() + "lastSelectedTag",
                    selectedTabIndex
                )

            // An index past the last tab gives a null tab, so select() is skipped.
            if (selectedTabIndex != -1) {
                tabLayout?.getTabAt(selectedTabIndex)?.select()
            }

            // Syncs selectedTabIndex with whatever the TabLayout now reports.
            updateSelectedTabPosition()

        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    final override fun setupViews(view: View?) {
        super.setupViews(view)
        try {
            if (view != null) {
                contentTarget = view.findViewById(R.id.sollaRio_contentTarget)
                tabLayout = view.findViewById(R.id.sollaRio_contentSelectorTabs)
                if (tabLayout != null) {
                    //Handle Tab clicks
                    tabLayout?.addOnTabSelectedListener(
                        object : TabLayout.OnTabSelectedListener {
                            // Updates the index before restyling, so the bold label and the
                            // subclass's content follow the new selection.
                            override fun onTabSelected(tab: TabLayout.Tab?) {
                                updateSelectedTabPosition()
                                applyStyling()
                            }

                            override fun onTabUnselected(tab: TabLayout.Tab?) {
                            }

                            override fun onTabReselected(tab: TabLayout.Tab?) {
                            }
                        }
                    )

                    //Fix font sizes / fitting
                    val tabs = tabLayout
                    if (tabs != null) {
                        val tabCount = tabs.tabCount
                        for (i in 0 until tabCount) {
                            val tab = tabs.getTabAt(i)
                            val v = findTextView(tab?.view)
                            if (v != null) {
                                v.isSingleLine = true
                                v.maxLines = 1
                                v.setLines(1)
                                // Measures the label with a bold copy of its paint. A label that
                                // measures 80 px in bold gets a minWidth of 80, so it does not
                                // grow or wrap when it turns bold on selection.
                                val boldPaint =
                                    TextPaint(v.paint)
                                boldPaint.typeface = Typeface.create(typeface, Typeface.BOLD)
                                v.minWidth = boldPaint.measureText(v.text.toString()).toInt()
                            }
                        }
                    }
                }

                // First styling pass, once the views and listener are in place.
                applyStyling()
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }
}
