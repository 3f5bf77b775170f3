// Stand-in for the video player SDK (com.quadator.connatixplayersdk.external: the API call listeners).
package com.quadator.connatixplayersdk.external

/** Listener of a player API call: told when the player's script fails the call. */
interface Fallible {
    fun onException(exception: ConnatixPlayerException)
}

interface PlayListener : Fallible

interface PauseListener : Fallible

interface SetVolumeListener : Fallible

interface GetVolumeListener : Fallible

interface SetQualityListener : Fallible

interface GetQualityListener : Fallible

interface DisableAdvertisingListener : Fallible

interface EnableAdvertisingListener : Fallible

interface SetMacrosListener : Fallible

interface SetPreRollBreakListener : Fallible

interface SetPostRollBreakListener : Fallible

interface GetVideoDetailsListener : Fallible

interface GetVideoCurrentPositionListener : Fallible

interface GetVideoDurationListener : Fallible

interface GetVideoIndexListener : Fallible

interface SetVideoIndexListener : Fallible

interface SetAutoQualityListener : Fallible

interface ToggleFullscreenListener : Fallible

interface ToggleSubtitlesListener : Fallible

interface GetSubtitlesListener : Fallible

interface SetSubtitleListener : Fallible

interface GetVideoAvailableQualitiesListener : Fallible

interface GetStoryPositionListener : Fallible

interface SetStoryPositionListener : Fallible

interface GetStoryIdListener : Fallible

interface GetStoryTimelineListener : Fallible

interface GetLayoutListener : Fallible

interface SetLayoutListener : Fallible

interface SetCtaLabelListener : Fallible

interface GetStoryMetadataListener : Fallible
