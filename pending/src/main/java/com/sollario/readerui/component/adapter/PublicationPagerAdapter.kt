package com.sollario.readerui.component.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.fragment.SinglePublicationFragment

/** The pages of a multi-publication screen: one publication screen per publication, titled by its name. */
open class PublicationPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var publications: List<PublicationModel> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int = publications.size

    override fun getItem(position: Int): Fragment {
        val publication = publications[position]
        return SinglePublicationFragment().apply {
            arguments = Bundle().apply {
                putString("pub_guid", publication.publicationGuid)
                putString("pub_named", publication.name)
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence = publications[position].name
}
