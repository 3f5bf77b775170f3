/*
 * Holds the views of a gallery image with its credit and caption, and shortens a long caption so
 * it ends in a grey ellipsis followed by a " More" label. truncateCaption works only after the
 * caption view has been laid out under its maxLines. It keeps the head of the text in
 * truncatedText and restyles the view through buildStyledText with the helper's caption style. It
 * then returns the rest of the caption to the caller.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.TextView
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.evrerel.text.GlobalFontAdjustmentSpan
import com.evrerel.text.WpTextAppearanceSpan
import com.evrerel.view.EmbeddedGalleryView
import com.evrerel.view.ProportionalLayout
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView

class GalleryItemViewHolder(itemView: View) : ArticleContentViewHolder(itemView)
{
    companion object{
        const val DEFAULT_STATE = 0
    }
    val mediaSlot = itemView.findViewById<ProportionalLayout>(R.id.article_media_slot)
    val mediaImage: NetworkAnimatedImageView = mediaSlot.findViewById(R.id.article_media_image)
    val openGalleryButton: EmbeddedGalleryView = itemView.findViewById(R.id.embedded_open_gallery_btn)
    val photoCreditView : TextView = itemView.findViewById(R.id.article_photo_credit)
    val captionView : TextView = itemView.findViewById(R.id.article_media_caption)

    var itemPosition : Int = 0
    var captionClickCount : Int = 0
    var styledText : SpannableStringBuilder? = SpannableStringBuilder()
    var truncatedText : String? = ""

    /**
     * Only the image click listener is cleared; captions and counters keep their values.
     */
    override fun unbind() {
        mediaImage.setOnClickListener(null)
    }

    /**
     * Both spans cover the whole string, from 0 to its length.
     */
    fun buildStyledText(textStyle : Int, string : String) : SpannableStringBuilder {
        val spannableBuilder = SpannableStringBuilder(string)
        val appearanceSpan = WpTextAppearanceSpan(captionView.context, textStyle)
        spannableBuilder.setSpan(appearanceSpan, 0, spannableBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableBuilder.setSpan(GlobalFontAdjustmentSpan(), 0, spannableBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableBuilder
    }

    /**
     * This method truncates the image caption
     *
     * @return
     * String to be output after clicking show more
     */
    @Suppress("DEPRECATION")
    fun truncateCaption(textView: TextView, helper: RecyclerAdapterHelper?): String? {
        // Without a layout nothing has been measured yet, so the view is left unchanged and null
        // is returned.
        val caption: String?
        if (textView.layout != null) {
            val backOff = 10
            val lastCharShown = textView.layout.getLineEnd(textView.maxLines - 1)
            // The cut point sits 10 characters before the last visible one when possible,
            // otherwise at 0. For example, lastCharShown 120 cuts at 110, while lastCharShown 6
            // cuts at 0, leaving truncatedText empty and the whole text as the returned caption.
            val textToTruncateAt = if (lastCharShown - backOff >= 0) {
                backOff
            }
            else{
                lastCharShown
            }
            //this value contain more text tahn be displayed
            caption = textView.text.subSequence(lastCharShown - textToTruncateAt, textView.text.length).toString()
            // The returned caption starts at the cut point, so it also holds the characters hidden
            // behind the ellipsis.
            truncatedText = textView.text.subSequence(0, lastCharShown - textToTruncateAt).toString()
            //move text amount to ...More then show more
            val showMore: Spanned
            showMore = Html.fromHtml((truncatedText + "<font color='#787878'>...</font>"), Html.FROM_HTML_MODE_LEGACY)
            //building text with styles
            if(helper != null){
                // toString keeps only the characters, so the grey color of the ellipsis is not
                // carried into the styled text.
                val stringTest = showMore.toString()
                // The label is appended after the spans were set with exclusive bounds, so it does
                // not take the caption appearance.
                val showMoreSubString = Html.fromHtml("<font color=" + textView.resources.getColor(R.color.list_label_bg)+"> More</font>", 0)
                val textSpannable: SpannableStringBuilder = buildStyledText(helper.imageCaptionStyle, stringTest).append(showMoreSubString)
                textView.text = textSpannable
            }

            return caption
        }
        return null
    }
}
