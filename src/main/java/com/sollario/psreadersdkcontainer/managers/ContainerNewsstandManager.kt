/*
 * Routes downloadPubGroups. With reloadContent set, it runs that and downloads nothing; without
 * it, the single publication is downloaded with the given timestamp.
 */
package com.sollario.psreadersdkcontainer.managers

import android.app.Application
import com.sollario.readerui.component.NewsstandManager

/**
 * The container's newsstand manager: it serves one screen, so its publication groups are that
 * screen's content. A group screen reloads its own content (reloadContent); a single publication is
 * downloaded again, never the app's publication groups.
 */
class ContainerNewsstandManager(application: Application) : NewsstandManager(application) {

    /** Loads a group screen's content again; none for a single publication. */
    var reloadContent: (() -> Unit)? = null

    override fun downloadPubGroups(timestamp: Long?) {
        // Read once into a local, so the check and the call use the same function.
        val reload = reloadContent
        if (reload != null) reload() else downloadSinglePublication(timestamp)
    }
}
