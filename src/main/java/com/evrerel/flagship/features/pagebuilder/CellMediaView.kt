/*
 * A vertical layout holding an AspectLayout, which sizes the art from its width and aspect ratio,
 * with the caption below. The image sits inside the aspect box and fills it with centre-crop. The
 * overlay text view gets FrameLayout params for the bottom-start corner, which suit the aspect
 * box. The caption shows only when showCaption is on and the text is non-empty, and setShowCaption
 * reapplies that rule to the current text.
 */
package com.evrerel.flagship.features.pagebuilder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.spreedinc.providers.talrotia.ladailynews.R
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView

/**
 * The art of a story: the image in a box of fixed aspect ratio (with an optional overlay of text
 * and icons) and the caption below it.
 */
class CellMediaView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val aspectLayout = AspectLayout(context)
    val mediaImage = MediaImage(context)
    val overlayView = TextView(context)
    private val captionView = TextView(context)
    private var showCaption = true

    init {
        orientation = VERTICAL
        // Centre-crop fills the box and trims what overflows, so images of any shape fit the fixed
        // ratio.
        mediaImage.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
        overlayView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            android.view.Gravity.BOTTOM or android.view.Gravity.START
        )
        // The order of addView is the order on screen: the aspect box, then the caption.
        addView(aspectLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(captionView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        aspectLayout.addView(mediaImage)
    }

    fun setAspectRatio(ratio: Float) {
        aspectLayout.setAspectRatio(ratio)
    }

    fun setCaption(caption: String?) {
        captionView.text = caption
        // A null or empty caption hides the view even while captions are on.
        captionView.visibility = if (showCaption && !caption.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    fun setShowCaption(show: Boolean) {
        showCaption = show
        // The current caption goes back through setCaption so the new flag takes effect at once.
        setCaption(captionView.text?.toString())
    }

    /** Lays its children out at its width and width / aspect ratio tall. */
    class AspectLayout(context: Context) : FrameLayout(context) {
        private var aspectRatio = 1.0f

        fun setAspectRatio(ratio: Float) {
            // A ratio of 0 or less is ignored, which keeps the height in onMeasure positive and
            // finite. An unchanged ratio skips the relayout.
            if (ratio > 0f && ratio != aspectRatio) {
                aspectRatio = ratio
                requestLayout()
            }
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // Height is the width divided by the ratio, rounded; 1200 px wide at ratio 1.5 gives
            // 800 px. The parent's height spec is ignored, and children are measured at exactly
            // this size.
            val height = Math.round(width / aspectRatio)
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
    }

    /** The image of the art, loaded from its URL. */
    class MediaImage(context: Context) : NetworkAnimatedImageView(context) {
        fun load(loader: AnimatedImageLoader, url: String?) {
            loadImage(loader, url)
        }
    }

    /**
     * The match is exact and case-sensitive, so "Play" or " play" gives 0.
     */
    companion object {
        /** The drawable of an overlay icon name ("play", "gallery", "audio", "live"), or 0 for none. */
        @JvmStatic
        fun iconToDrawable(icon: String): Int = when (icon) {
            "play" -> R.drawable.ic_overlay_play
            "gallery" -> R.drawable.ic_overlay_gallery
            "audio" -> R.drawable.ic_overlay_audio
            "live" -> R.drawable.ic_overlay_live
            else -> 0
        }
    }
}
