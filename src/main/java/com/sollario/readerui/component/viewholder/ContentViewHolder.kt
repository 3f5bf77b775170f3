/*
 * Base RecyclerView holder for content rows. It finds the image, text, timestamp, download button
 * and optional date picker views once, from the constructor. On recycle it cancels any image load
 * still tied to the row and resets the download button. bindContent does nothing here and is left
 * for subclasses to fill the views. Subclasses add their own views by overriding init and calling
 * super first.
 */
package com.sollario.readerui.component.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.widget.PSDownloadButton
import com.spreedinc.providers.talrotia.ladailynews.R

open class ContentViewHolder(itemView: View, listener: View.OnClickListener?) :
    BaseRecyclerViewVH(itemView, listener) {

    var imageView: ImageView? = null
    var textView: TextView? = null
    var container: ViewGroup? = null
    var downloadButton: PSDownloadButton? = null
    var timeStamp: TextView? = null

    var datePicker: View? = null
    var datePickerButton1: ViewGroup? = null
    var datePickerButton1Text: TextView? = null
    var datePickerButton1Icon: ImageView? = null
    var datePickerButton2: TextView? = null
    var datePickerClearButton: ImageView? = null

    /**
     * Kotlin runs initializers and init blocks in declaration order, so this comes after the null
     * field initializers above; placed before them, those initializers would wipe the views found
     * here.
     */
    init {
        init(itemView)
    }

    open fun bindContent(pagePosition: Int, contents: MutableList<*>?, datePickerListener: View.OnClickListener?, scrollToListener: View.OnClickListener?, downloadFinishCallback: ((ContentViewHolder) -> Unit)?, decrypt: Boolean) {}

    override fun init(view: View) {
        // Passes the itemView property rather than view; when called from the constructor these
        // are the same object.
        super.init(itemView)
        try {
            imageView = view.findViewById(R.id.imageView)
            timeStamp = view.findViewById(R.id.timeStamp)
            textView = view.findViewById(R.id.textView)
            downloadButton = view.findViewById(R.id.ps_item_downloadButton)

            // Date Picker
            datePicker = view.findViewById(R.id.date_picker)
            // The date picker's children are searched inside datePicker, so a layout without
            // date_picker leaves all five fields null through the safe calls.
            datePickerButton1 = datePicker?.findViewById(R.id.date_picker_btn_1)
            datePickerButton1Icon = datePickerButton1?.findViewById(R.id.date_picker_btn_1_icon)
            datePickerButton1Text = datePickerButton1?.findViewById(R.id.date_picker_btn_1_text)
            datePickerButton2 = datePicker?.findViewById(R.id.date_picker_btn_2)
            datePickerClearButton = datePicker?.findViewById(R.id.date_picker_btn_clear)
        } catch (e: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "ContentViewHolder", e))
        }
    }

    /**
     * Marked final so subclasses cannot change the cleanup that runs before a holder is reused.
     */
    final override fun recycleViewHolder() {
        super.recycleViewHolder()
        try {
            itemView.setTag(R.id.tag_metaPosition, null)
            imageView?.let {
                val lastLoadingUrl = it.getTag(R.id.tag_imageUrl)
                // The URL stored under tag_imageUrl keys the pending request in the content
                // manager; a missing, non-String or empty tag means there is nothing to cancel.
                if (lastLoadingUrl is String && lastLoadingUrl.isNotEmpty()) {
                    ReaderManagerInstance.getInstance().contentManager.cancel(lastLoadingUrl)
                }
                // Clearing the tag means a later recycle will not cancel the same URL again.
                imageView?.setTag(R.id.tag_imageUrl, null)
            }
            downloadButton?.refreshVisibility()
        } catch (e: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "ContentViewHolder", e))
        }
    }

    companion object {

    }

    interface DatePickerClickListener {
        fun onDatePickerClick(btn1Text: TextView, btn2Text: TextView, forward: Boolean)
    }
}
