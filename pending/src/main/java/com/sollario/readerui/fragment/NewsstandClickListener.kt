package com.sollario.readerui.fragment

import android.content.Intent
import android.view.View
import com.sollario.readerui.activity.PSArchiveActivity

/**
 * Taps on the newsstand; the action says which: 0 the archive button (the publication's archive
 * opens), 1 a magazine.
 */
class NewsstandClickListener(private val fragment: NewsstandFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val activity = fragment.activity ?: return
                val manager = fragment.manager
                val publicationGuid = manager?.publicationGroup?.leadEdition?.publicationId ?: manager?.singlePublicationId
                activity.startActivity(Intent(activity, PSArchiveActivity::class.java).putExtra("publicationGuid", publicationGuid))
            }
            1 -> fragment.handleMagazineClick(v)
            else -> throw IllegalStateException("Unknown newsstand tap $action")
        }
    }
}
