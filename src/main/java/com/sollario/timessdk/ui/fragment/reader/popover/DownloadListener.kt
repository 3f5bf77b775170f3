package com.sollario.timessdk.ui.fragment.reader.popover

import com.brightcove.player.offline.MediaDownloadable

/**
 * The handle a player popover registers with its video catalog for offline downloads, so that it
 * can take it off again when its view goes.
 */
class DownloadListener : MediaDownloadable.DownloadEventListener
