/*
 * Shows a horizontal strip of supplements above the base content, but only on the first row. init
 * looks up and styles the strip's title and container. bindContent then builds a new
 * SupplementsAdapter from the item list, or hides the container. The nested class wraps an
 * optional setup callback as a Function1.
 */
package com.sollario.psreadersdkcontainer.viewholder

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.psreadersdkcontainer.adapter.SupplementsAdapter
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.util.PSLanguageTranslations
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.spreedinc.providers.talrotia.ladailynews.R
import kotlin.jvm.functions.Function1

class ContentWithSupplementsViewHolder(view: View, listener: View.OnClickListener) : ContainerContentViewHolder(view,listener) {

    /**
     * Stays null when the layout has no tSupplementsRecyclerView, and bindContent then skips
     * filling the list.
     */
    var supplementsRecyclerView: RecyclerView? = null

    /**
     * Every branch of bindContent sets this container's visibility, so it decides whether the
     * supplements area shows at all.
     */
    var supplementsContainer: View? = null

    override fun init(v: View) {
        super.init(v)

        supplementsRecyclerView = v.findViewById(R.id.tSupplementsRecyclerView)

        val supplementsTitle = v.findViewById<TextView>(R.id.tSupplementsTitle)
        if (supplementsTitle != null) {
            ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(supplementsTitle, "reader_text_primary")
            // Falls back to the ps_supplements_title string resource when the translations
            // instance or its todaysSupplements value is null.
            supplementsTitle.text = PSLanguageTranslations.getInstance()?.todaysSupplements?:itemView.context.resources.getString(R.string.ps_supplements_title)
            // If the font can't be loaded, the exception is caught and the title keeps its current
            // typeface.
            try{
                supplementsTitle.setTypeface(ResourcesCompat.getFont(
                    supplementsTitle.context, R.font.primary
                ), Typeface.BOLD)
            }catch (e:Exception){}
        }

        val container = v.findViewById<View>(R.id.tSupplementsContainer)
        supplementsContainer = container
        if (container != null) {
            ReaderManagerInstance.getInstance().stylingManager?.applyBackgroundColor(container, "reader_secondary")
        }
    }

    override fun bindContent(position: Int, items: MutableList<*>?, clickListener: View.OnClickListener?, widgetClickListener: View.OnClickListener?, setupViewHolderCallBack: ((ContentViewHolder) -> Unit)?, v3EnabledInt: Boolean) {
        // Supplements show only for position 0 with the v3 flag set; for example, position 2, or
        // position 0 with the flag false, hides the container.
        if(position == 0 && v3EnabledInt){
            if(items!= null && items.isNotEmpty()){
                //Show and load all supplements
                supplementsContainer?.visibility = View.VISIBLE
                supplementsRecyclerView?.apply {
                    // The list is made visible here; the container is set back to VISIBLE
                    // just above.
                    visibility = View.VISIBLE
                    // A new adapter is built on every bind, and its lambda maps a position to that
                    // item cast to IContent, or null for other types. Both listeners must be
                    // non-null here because of the !! assertions.
                    this.adapter = SupplementsAdapter(clickListener!!,widgetClickListener!!) { pos -> items[pos] as? IContent }.apply {
                        setItems(items)
                    }
                    // The layout manager is only created once, so later binds reuse it.
                    if(layoutManager==null){
                        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    }
                }
            }else{
                supplementsContainer?.visibility = View.GONE
            }
        }else{
            supplementsContainer?.visibility = View.GONE
        }
    }

    /**
     * Custom function for setting up the viewholder intercepted for supplements
     */
    class ContentWithSupplementsViewHolderSetupRecyclerViewAdapter(private val sVHUnit :((ContentViewHolder?) -> Unit)?) : Function1<ContentViewHolder?, Unit>{
        /**
         * Does nothing when no callback was given.
         */
        override fun invoke(vH:ContentViewHolder?){
            sVHUnit?.invoke(vH)
        }
    }
}
