/*
 * A font-size slider that keeps a four-step seek bar in step with the reader's text-size setting.
 * The scales 0.85, 1.0, 1.5 and 2.0 map to steps 0 to 3. When the user moves the bar, it sends an
 * UPDATE_SETTING action naming the size. Incoming UPDATE_SETTING actions and the SDK's stored text
 * size move the bar back through setTextSize. The shared mDisableCall flag is set before each
 * programmatic progress change so that the callback it causes sends no action, and it is cleared
 * by the next callback. Most handlers report exceptions through ReaderManager instead of throwing
 * them.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils
import com.spreedinc.providers.talrotia.ladailynews.R

open class TemplateFontAdjusterView : FontAdjusterView
{	
	// These containers are looked up in initView and given the reader_primary background in
	// updateColouring, and they stay null until initView runs.
	open var mFontAdjusterContainer: View? = null
	open var mProgressContainer: View? = null

	@JvmOverloads
	constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)
	{
	}

	override fun getLayout(): Int
	{
		return R.layout.template_font_adjuster_view;
	}

	final override fun initView()
	{
		// This is set before super.initView, so any progress callback fired during base setup
		// counts as programmatic and sends no action.
		mDisableCall = true;

		super.initView()

		try
		{
			mFontAdjusterContainer = rootView.findViewById(R.id.fontadjuster_container);

			mProgressContainer = rootView.findViewById(com.sollario.timessdk.R.id.fontadjuster_progressContainer);

			updateColouring();

			// The bar has four steps, 0 to 3, one for each size name sent in progressWasChanged.
			mSeekBar?.max = 3;
		}
		catch (ex: Throwable)
		{
			ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex))
		}
	}

	final override fun onDestroy()
	{
		super.onDestroy();

		if (mContext != null)
		{
			mContext = null;
		}
		
		try
		{
			// This detaches the listener from the shared action manager, so a destroyed view gets
			// no further actions.
			ReaderManagerInstance.getInstance().getActionManager().removeObserver(mActionListener);
		}
		catch (ex: Throwable)
		{
			ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex))
		}
	}

	final override fun progressWasChanged(bar: SeekBar, progress: Int, fromUser: Boolean)
	{
		try
		{
			// Programmatic progress changes are ignored once, user changes always notify
			if (!mDisableCall || fromUser)
			{
				val action = Action(Action.ActionName.UPDATE_SETTING, this.javaClass.simpleName);
				action.setForceNotify(true)

				SdkManagerInstance.instance?.readerManager?.actionManager?.addDefaultParams(action);

				// The size comes from the bar's current progress, not the progress argument, and a
				// value outside 0 to 3 adds no FONT_SIZE parameter.
				when (mSeekBar?.progress)
				{
					0 -> action.addParam(Action.ActionParam.FONT_SIZE, "textSizeSmall");
					1 -> action.addParam(Action.ActionParam.FONT_SIZE, "textSizeMedium");
					2 -> action.addParam(Action.ActionParam.FONT_SIZE, "textSizeLarge");
					3 -> action.addParam(Action.ActionParam.FONT_SIZE, "textSizeXLarge");
				}

				action.addParam(Action.ActionParam.FORCE_NOTIFY, true);

				ReaderManagerInstance.getInstance().getActionManager().notify(action);
			}

			// The flag is cleared on every callback, so only the first callback after a
			// programmatic change is suppressed.
			mDisableCall = false
		}
		catch (ex: Throwable)
		{
			ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex))
		}
	}

	open fun setTextSize(currentSize: Float?)
	{
		try
		{
			// Maps the text scale onto one of the four seek bar steps
			when(currentSize ?: 1.0f)
			{
				0.85f ->
				{
					mDisableCall = true

					mSeekBar?.progress  = 0
				}
				1.0f ->
				{
					mDisableCall = true

					mSeekBar?.progress = 1
				}
				1.5f ->
				{
					mDisableCall = true

					mSeekBar?.progress = 2
				}
				2.0f ->
				{
					mDisableCall = true

					mSeekBar?.progress = 3
				}
			}
		}
		catch (ex: Throwable)
		{
			ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex))
		}
	}

	final override fun updateColouring()
	{
		super.updateColouring();

		try
		{
			val manager = SdkManagerInstance.instance;

			val stylingManager = manager?.readerManager?.stylingManager;

			if (stylingManager != null)
			{
				val themeColourString = SdkManagerInstance.instance?.configModel?.app?.theme?.themeColour;

				if (!TextUtils.isEmpty(themeColourString))
				{
					// The configured theme colour is passed as the fallback when the styling
					// manager looks up "reader_text_primary".
					val color = stylingManager.getColor("reader_text_primary", ColourUtils.parseColour(themeColourString));

					// mutate keeps the tint from spreading to other drawables that share the
					// thumb's state.
					val dr = mSeekBar?.thumb?.mutate();

					dr?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				}
				else
				{
					val dr = mSeekBar?.thumb?.mutate();

					dr?.colorFilter = PorterDuffColorFilter(ColourUtils.parseColour(themeColourString), PorterDuff.Mode.SRC_ATOP);
				}

				stylingManager.applyBackgroundColor(rootView, "reader_primary");
				stylingManager.applyBackgroundColor(mFontAdjusterContainer, "reader_primary");
				stylingManager.applyBackgroundColor(mProgressContainer, "reader_primary");
			}
		}
		catch (ex: Throwable)
		{
			ex.printStackTrace();
		}
	}

	final override fun updateProgress()
	{
		try
		{
			val manager = SdkManagerInstance.instance;

			// The stored SDK text size positions the bar by way of setTextSize.
			setTextSize(manager?.textSize);
		}
		catch (ex: Throwable)
		{
			ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex))
		}
	}
	
	final override fun updateSetting(action: Action)
	{
		super.updateSetting(action);

		try
		{
			if (action.params != null && action.params.containsKey(Action.ActionParam.FONT_SIZE))
			{
				val value = action.getParam(Action.ActionParam.FONT_SIZE);

				// This turns the size name back into a scale: "textSizeLarge" becomes 1.5 and then
				// step 2, and an unknown name becomes 1.0, which is step 1.
				setTextSize(when(value)
				{
					"textSizeSmall" -> 0.85f;
					"textSizeMedium" -> 1.0f;
					"textSizeLarge" -> 1.5f;
					"textSizeXLarge" -> 2.0f;
					else -> 1.0f;
				});
			}
		}
		catch (ex: Throwable)
		{
			ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex))
		}
	}
}
