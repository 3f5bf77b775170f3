/*
 * Supplies the archive list with supplement rows. Each bound row and its download button are
 * tagged with their position and a "supplement" type, and once a row carries that tag, content
 * lookups for it go to the supplied selector instead of the base adapter's list. Edition dates and
 * publication titles fall back to the edition name, and the primary font is applied to the row
 * text.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.graphics.Typeface
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.adapter.ArchiveAdapter
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.timessdk.SdkManagerInstance
import com.spreedinc.providers.talrotia.ladailynews.R

class SupplementsAdapter(clickListener: View.OnClickListener, blockedClickListener: View.OnClickListener, private val supplementSelector:(pos:Int)->IContent?)
    : ArchiveAdapter(R.layout.ps_item_supplement, R.layout.ps_item_supplement, clickListener, blockedClickListener, null) {
    override fun getContentAt(holder: ContentViewHolder?, pos: Int): IContent? {
        // Only a holder whose view was already tagged in onBindViewHolder takes this path. A null
        // holder or an untagged view falls back to super.
        if(holder?.itemView?.getTag(R.id.tag_itemType) as? String == "supplement") return supplementSelector.invoke(pos)

        return super.getContentAt(holder, pos)
    }

    override fun getDateTitle(edition: ReaderEdition): String? {
        return SdkManagerInstance.instance?.reformatDate(edition.date ?: edition.name)
    }

    override fun getPublicationTitle(edition: ReaderEdition): String? {
        return edition.publicationName ?: edition.name
    }

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val book = items?.get(position)

        holder.itemView.setTag(R.id.tag_metaPosition, position)
        holder.itemView.setTag(R.id.tag_itemType, "supplement")
        holder.downloadButton?.setTag(R.id.tag_metaPosition, position)
        holder.downloadButton?.setTag(R.id.tag_itemType, "supplement")

        // A failure to load the font is printed and swallowed, so binding still completes.
        try {
            val typeface = ResourcesCompat.getFont(holder.itemView.context, R.font.primary)
            holder.textView?.setTypeface(typeface, Typeface.NORMAL)
            holder.timeStamp?.setTypeface(typeface, Typeface.NORMAL)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
