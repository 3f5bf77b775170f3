/*
 * Shows grouped publications in the replica archive list. Each row is titled by its
 * publicationName when it has one and otherwise by the parent's date parsing. Every row uses
 * normal weight and the single group layout.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.graphics.Typeface
import android.view.View
import com.sollario.psreadersdkcontainer.ui.fragment.publication.ReplicaPublicationAdapterCallback
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.spreedinc.providers.talrotia.ladailynews.R

class ReplicaGroupArchiveAdapter(headerLayout: Int, subheaderLayout: Int, primaryLayout: Int, alternateLayout: Int, primaryClickListener: View.OnClickListener?, secondaryClickListener: View.OnClickListener?, replicaPublicationAdapterCallback: ReplicaPublicationAdapterCallback?) : ReplicaEditionArchiveAdapter(headerLayout, subheaderLayout, primaryLayout, alternateLayout, primaryClickListener, secondaryClickListener, replicaPublicationAdapterCallback) {
    override fun getDateTitle(edition: ReaderEdition): String? {
        // A non-null publicationName is returned as is, even when it is empty.
        return if (edition.publicationName == null) super.getDateTitle(edition) else edition.publicationName
    }

    override fun getPublicationTitle(edition: ReaderEdition): String? {
        return if (edition.publicationName == null) super.getPublicationTitle(edition) else edition.publicationName
    }

    // No bold styling for the first item
    override fun getTextStyle(position: Int): Int {
        return Typeface.NORMAL
    }

    /**
     * Because viewType is ignored, the parent's types 0 and 7 also get this layout.
     */
    override fun getLayout(viewType: Int): Int {
        return R.layout.ps_item_group_publication
    }
}
