package listeners

import android.text.Html
import android.view.View
import com.evrerel.flagship.features.articles.models.CloseGalleryButtonItem
import com.evrerel.flagship.features.articles.models.GalleryButtonItem
import com.evrerel.flagship.features.articles.models.GalleryParentItem
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.evrerel.flagship.features.articles.recycler.holders.GalleryItemViewHolder
import com.spreedinc.providers.talrotia.ladailynews.R
import kotlin.jvm.internal.Ref

/**
 * The clicks of an article's embedded galleries; kind picks what param1..param3 hold: 2 folds a
 * gallery (helper, gallery, its close row), 3 expands or collapses a photo's caption (holder,
 * helper, the caption's cut-off rest), 4 unfolds a gallery (helper, its open row, gallery).
 */
class BackgroundClickListener(val kind: Int, val param1: Any?, val param2: Any?, val param3: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            2 -> {
                val helper = param1 as RecyclerAdapterHelper
                val gallery = param2 as GalleryParentItem
                param3 as CloseGalleryButtonItem?
                helper.galleryParent = gallery
                helper.galleryClickListener?.onCloseGalleryClick(gallery)
            }
            3 -> {
                val holder = param1 as GalleryItemViewHolder
                val helper = param2 as RecyclerAdapterHelper?
                @Suppress("UNCHECKED_CAST")
                val rest = param3 as Ref.ObjectRef<Any?>
                val caption = holder.captionView
                // the first tap shows the whole caption, the next one cuts it to a line again
                if (holder.captionClickCount == 0) {
                    if (caption.maxLines == 1) {
                        caption.maxLines = Int.MAX_VALUE
                        if (helper != null) {
                            val full = (holder.truncatedText ?: "") + (rest.element ?: "")
                            caption.text = holder.buildStyledText(helper.imageCaptionStyle, full).append(
                                Html.fromHtml(
                                    "<font color=${caption.resources.getColor(R.color.list_label_bg)}> Less</font>",
                                    Html.FROM_HTML_MODE_LEGACY
                                )
                            )
                        }
                    }
                    holder.captionClickCount += 1
                } else {
                    caption.text = holder.styledText
                    caption.maxLines = 1
                    holder.truncateCaption(caption, helper)
                    holder.captionClickCount = 0
                }
            }
            4 -> {
                val helper = param1 as RecyclerAdapterHelper?
                val button = param2 as GalleryButtonItem
                val gallery = param3 as GalleryParentItem
                helper?.galleryClickListener?.onGalleryButtonClick(button, gallery)
            }
        }
    }
}
