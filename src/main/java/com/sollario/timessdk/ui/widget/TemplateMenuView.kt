/*
 * A reader menu view that differs from PSMenuView only by inflating menu_templates_layout as its
 * layout.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.sollario.reader_sdk.component.menu.PSMenuView
import com.spreedinc.providers.talrotia.ladailynews.R

class TemplateMenuView : PSMenuView
{
	@JvmOverloads
	constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)
	{
	}

	override fun getLayout() : Int
	{
		return R.layout.menu_templates_layout;
	}
}
