/*
 * Binds a settings-menu row that adds a description text and a bottom divider to the base button
 * row. init finds both views and colours the description once with "reader_text_primary".
 * bindDataToViewHolder sets the text through the overridable getDescription, shows the divider
 * only when selected is true, and tags itemView with the position.
 */
package com.sollario.timessdk.ui.viewholder

import android.view.View
import android.widget.TextView
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance

open class SettingsMenuTextViewHolder(parent: View?, listener: View.OnClickListener?) : SettingsMenuButtonViewHolder(parent, listener) {

    //vars
    var divider: View? = null
    var description: TextView? = null

    /**
     * Data Binding for viewHolder
     */
    override fun bindDataToViewHolder(obj: Any?, position: Int){
        super.bindDataToViewHolder(obj, position)
        try {
            if(obj is ToolbarItem) {
                description?.text = getDescription(obj)
            }
            // selected comes from the base class; GONE rather than INVISIBLE, so an unselected row
            // gives the divider no space.
            divider?.visibility = when(selected){
                true -> View.VISIBLE
                false -> View.GONE
            }
            // The position tag is written on every bind, also for objects that are not
            // ToolbarItems.
            itemView.setTag(R.id.tag_metaPosition, position)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    /**
     * Subclasses override this to show other text; the default hands back the item's own
     * description, which may be null.
     */
    open fun getDescription(obj: ToolbarItem): String? {
        return obj.description
    }

    override fun init(view: View?) {
        super.init(view)
        try {
            description = view?.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.menu_desc_tv)
            description?.let {
                SdkManagerInstance.instance?.readerManager?.stylingManager?.applyTextColor(description, "reader_text_primary")
            }
            divider = view?.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.menu_divider_bottom)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }
}
