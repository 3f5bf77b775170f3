/*
 * Holds one helper screen's strings and turns them into a player video on request. It travels
 * between components as a Parcelable that writes every field as a string in a fixed order.
 */
package com.sollario.configlib.model

import android.os.Parcel
import android.os.Parcelable
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo

/**
 * One of the app's helper screens (a short guide shown in the reader): its title and text, the
 * texts shown on the page (titleText, descriptionText), the image for tablets and for phones in each
 * orientation, its colours (config colour strings) and an optional video (a player video id with
 * its account and policy).
 */
class HelperScreen(
    var title: String? = null,
    var content: String? = null
) : Parcelable {
    var titleText: String? = null
    var descriptionText: String? = null
    var tabletImage: String? = null
    var portraitImage: String? = null
    var landscapeImage: String? = null
    var fontColour: String? = null
    var backgroundColour: String? = null
    var videoId: String? = null
    var videoAccountId: String? = null
    var videoAccountPolicy: String? = null

    /** The screen's video for the player, or null when it has none. */
    fun video(): TemplateVideo? {
        // A null or empty videoId means no video, whatever the account fields hold.
        if (videoId.isNullOrEmpty()) return null
        return TemplateVideo().also {
            it.videoId = videoId
            it.videoAccountId = videoAccountId
            it.videoAccountPolicy = videoAccountPolicy
            // The caption prefers descriptionText and falls back to content. The cover image is
            // always the portrait image.
            it.videoCaption = descriptionText ?: content
            it.videoImageUrl = portraitImage
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order is the read order in createFromParcel, so adding or moving a field means
        // changing both.
        listOf(title, content, titleText, descriptionText, tabletImage, portraitImage, landscapeImage,
            fontColour, backgroundColour, videoId, videoAccountId, videoAccountPolicy).forEach { dest.writeString(it) }
    }

    /**
     * 0 means no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so the Parcelable machinery finds it under the name it looks up.
     */
    companion object CREATOR : Parcelable.Creator<HelperScreen> {
        /**
         * Arguments are evaluated left to right, so the first two strings read become title and
         * content.
         */
        override fun createFromParcel(source: Parcel): HelperScreen = HelperScreen(source.readString(), source.readString()).apply {
            titleText = source.readString()
            descriptionText = source.readString()
            tabletImage = source.readString()
            portraitImage = source.readString()
            landscapeImage = source.readString()
            fontColour = source.readString()
            backgroundColour = source.readString()
            videoId = source.readString()
            videoAccountId = source.readString()
            videoAccountPolicy = source.readString()
        }

        override fun newArray(size: Int): Array<HelperScreen?> = arrayOfNulls(size)
    }
}
