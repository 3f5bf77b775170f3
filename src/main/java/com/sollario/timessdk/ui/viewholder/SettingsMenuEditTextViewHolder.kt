/*
 * Makes the settings row's title editable when the layout's menu_title_tv is an EditText. bind
 * stores the ToolbarItem and shows its value in the field. Through submitText, the keyboard action
 * key wraps the item state's action in an Action that carries the typed text as VALUE and passes
 * it to the action manager. The clear button empties the field without submitting. submitText
 * reads toolbarItem from the most recent bind, so it sends nothing before the first bind.
 */
package com.sollario.timessdk.ui.viewholder

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance

open class SettingsMenuEditTextViewHolder(view: View?, listener: View.OnClickListener?) :
    SettingsMenuButtonViewHolder(view, listener) {

    /**
     * The item from the last bind. submitText takes its action from here, so a recycled holder
     * submits for the item it currently shows.
     */
    var toolbarItem: ToolbarItem? = null

    var clearButton: View? = null

    companion object {
        const val DEFAULT_INDEX = 0
    }

    final override fun init(view: View?) {
        super.init(view)
        try {
            titleView?.run {
                // Only an EditText title gets the listener. With a plain TextView, submitText runs
                // only when called directly.
                if(this is EditText) {
                    // Submits the entered text when the keyboard action key is pressed
                    setOnEditorActionListener(object : TextView.OnEditorActionListener {
                        // Fires for any editor action id. Returning false leaves the event
                        // unconsumed, so the system's default handling for that action still runs.
                        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                            submitText()
                            return false
                        }
                    })
                }
            }

            clearButton = view?.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.menu_clear_iv)
            // Clearing only changes the text; nothing is submitted until the next editor action.
            clearButton?.setOnClickListener(View.OnClickListener { titleView?.text = "" })
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }

    }

    final override fun bindDataToViewHolder(data: Any?, position: Int) {
        super.bindDataToViewHolder(data, position)
        try {
            if (data is ToolbarItem) {
                toolbarItem = data
                // For an EditText, the item's value replaces whatever label text the base bind
                // just wrote.
                if(titleView is EditText) {
                    (titleView as EditText).setText(data.value)
                }
            }
            itemView.setTag(R.id.tag_metaPosition, position)
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Each step is a safe call, so a missing item, itemState or action means nothing is sent.
     */
    fun submitText() {
        try {

            toolbarItem?.run {
                this.itemState?.run {
                    this.action?.run {
                        val action = Action(this)
                        // The origin is the runtime class name, so a subclass reports its own
                        // name.
                        action.setOrigin(this@SettingsMenuEditTextViewHolder.javaClass.simpleName)
                        action.addParam(Action.ActionParam.VALUE, (titleView as? EditText)?.text.toString())
                        SdkManagerInstance.instance?.readerManager?.actionManager?.notify(
                            action
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }
    }
}
