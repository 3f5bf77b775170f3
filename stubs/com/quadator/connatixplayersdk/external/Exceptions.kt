// Stand-in for the video player SDK (com.quadator.connatixplayersdk.external: errors of player API calls).
package com.quadator.connatixplayersdk.external

/** An API call that the player's script failed; [message] carries the script error. */
open class ConnatixPlayerException(message: String) : Exception(message)

/** Errors of the base player calls. */
sealed class BaseAPIException(message: String, val jsError: String) : ConnatixPlayerException("$message: $jsError") {
    class SetVolumeJSError(jsError: String, val volume: Float) : BaseAPIException("setVolume", jsError)
    class PlayJSError(jsError: String) : BaseAPIException("play", jsError)
    class PauseJSError(jsError: String) : BaseAPIException("pause", jsError)
    class GetVolumeJSError(jsError: String) : BaseAPIException("getVolume", jsError)
    class GetQualityJSError(jsError: String) : BaseAPIException("getQuality", jsError)
    class DisableAdvertisingJSError(jsError: String) : BaseAPIException("disableAdvertising", jsError)
    class EnableAdvertisingJSError(jsError: String) : BaseAPIException("enableAdvertising", jsError)
    class SetQualityJSError(val quality: Int, jsError: String) : BaseAPIException("setQuality", jsError)
    class SetMacrosJSError(val key: String, jsError: String) : BaseAPIException("setMacros", jsError)
    class SetPreRollBreak(val adExtensionsIndex: Int, jsError: String) : BaseAPIException("setPreRollBreak", jsError)
    class SetPostRollBreak(val adExtensionsIndex: Int, jsError: String) : BaseAPIException("setPostRollBreak", jsError)
    class UpdateConnectionTypeJSError(val connectionType: Int, jsError: String) : BaseAPIException("updateConnectionType", jsError)
}

/** Errors of the Elements (video list) player calls. */
sealed class ElementsAPIException(message: String, val jsError: String) : ConnatixPlayerException("$message: $jsError") {
    class GetVideoDetailsJSError(jsError: String) : ElementsAPIException("getVideoDetails", jsError)
    class GetVideoCurrentPositionJSError(jsError: String) : ElementsAPIException("getVideoCurrentPosition", jsError)
    class GetVideoDurationJSError(jsError: String) : ElementsAPIException("getVideoDuration", jsError)
    class GetVideoIndexJSError(jsError: String) : ElementsAPIException("getVideoIndex", jsError)
    class SetVideoIndexJSError(jsError: String) : ElementsAPIException("setVideoIndex", jsError)
    class SetAutoQualityJSError(jsError: String) : ElementsAPIException("setAutoQuality", jsError)
    class ToggleFullscreenJSError(jsError: String) : ElementsAPIException("toggleFullscreen", jsError)
    class ToggleSubtitlesJSError(val hint: Boolean, jsError: String) : ElementsAPIException("toggleSubtitles", jsError)
    class GetSubtitlesJSError(jsError: String) : ElementsAPIException("getSubtitles", jsError)
    class SetSubtitleJSError(jsError: String) : ElementsAPIException("setSubtitle", jsError)
    class GetAvailableQualitiesJSError(jsError: String) : ElementsAPIException("getAvailableQualities", jsError)
}

/** Errors of the Playspace (stories) player calls. */
sealed class PlayspaceAPIException(message: String, val jsError: String) : ConnatixPlayerException("$message: $jsError") {
    class GetStoryPositionJSError(jsError: String) : PlayspaceAPIException("getStoryPosition", jsError)
    class SetStoryPositionJSError(jsError: String) : PlayspaceAPIException("setStoryPosition", jsError)
    class GetStoryIdJSError(jsError: String) : PlayspaceAPIException("getStoryId", jsError)
    class GetStoryTimelineJSError(jsError: String) : PlayspaceAPIException("getStoryTimeline", jsError)
    class GetLayoutJSError(jsError: String) : PlayspaceAPIException("getLayout", jsError)
    class SetLayoutJSError(jsError: String) : PlayspaceAPIException("setLayout", jsError)
    class SetCtaLabelJSError(val cardIndex: Int, val label: String, jsError: String) : PlayspaceAPIException("setCtaLabel", jsError)
    class GetStoryMetadataJSError(jsError: String) : PlayspaceAPIException("getStoryMetadata", jsError)
}
