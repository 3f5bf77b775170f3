/*
 * Routes the click events of several unrelated screens through one `View.OnClickListener`,
 * choosing the behaviour by the integer `kind` given at construction. Each branch casts `param1`
 * to `param3` to the objects it needs and then acts on them. Depending on the branch, it dismisses
 * a dialog, forwards a media click, calls gallery open and close callbacks, toggles an image
 * caption, expands or collapses a menu group, or opens a sort popup. The listener keeps no state
 * of its own; per-item state lives in the view holders and adapters it is given.
 */
package app.ui.listeners

import android.app.Dialog
import android.text.Html
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioDownloadsFragment
import com.sollario.reader_sdk.component.embedding.PSEmbeddingManager
import com.sollario.reader_sdk.component.`object`.content.MediaObject
import com.sollario.reader_sdk.widget.video.SimpleMediaPlayer
import com.sollario.timessdk.ui.component.embedding.TemplateEmbedHandler
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.articles.models.CloseGalleryButtonItem
import com.evrerel.flagship.features.articles.models.GalleryButtonItem
import com.evrerel.flagship.features.articles.models.GalleryParentItem
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.evrerel.flagship.features.articles.recycler.holders.CloseGalleryButtonViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.GalleryItemViewHolder
import com.evrerel.view.menu.CollapseItem
import com.evrerel.view.menu.ExpandItem
import com.evrerel.view.menu.MenuAdapter
import com.evrerel.view.menu.MenuItem

import app.downloads.DropdownArrowListener
import app.downloads.SortMenuItemClickListener

import kotlin.jvm.internal.Ref

/**
 * `kind` alone picks the branch, and the three params have no fixed meaning outside it; the casts
 * are unchecked, so passing objects of the wrong types for a kind fails with ClassCastException
 * only when the view is clicked.
 */
class BackgroundClickListener(val kind: Int,
                               val param1: Any?,
                               val param2: Any?,
                               val param3: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val expandableLayout: ConstraintLayout = param1 as ConstraintLayout
                val buttonDialog: Dialog = param2 as Dialog
                val dismissListener: (() -> Unit)? = param3 as (() -> Unit)?

                val anyButtonPattern = TemplateEmbedHandler.EMBED_PATTERN
                // Only a click on the expandable layout itself closes the dialog; the optional
                // callback runs after `dismiss()`, and a null callback simply skips that step.
                if (view == expandableLayout)  {
                    buttonDialog.dismiss()
                    dismissListener?.invoke()
                }
            }
            1 -> PSEmbeddingManager.handleMediaClick(
                param1 as PSEmbeddingManager,
                param2 as SimpleMediaPlayer,
                param3 as MediaObject,
                view
            )
            2 -> {
                val adapterHelper: RecyclerAdapterHelper = param1 as RecyclerAdapterHelper
                val galleryParentItem: GalleryParentItem = param2 as GalleryParentItem
                val summaryVisibility = CloseGalleryButtonViewHolder.DEFAULT_VISIBILITY
                // The parent item is stored on the helper before the close callback fires, so the
                // helper already holds it when `onCloseGalleryClick` runs.
                adapterHelper.galleryParent = galleryParentItem

                val leftFrameButton: CloseGalleryButtonItem? = param3 as CloseGalleryButtonItem?
                adapterHelper.galleryClickListener.onCloseGalleryClick(galleryParentItem)
            }
            3 -> {
                val viewHolder : GalleryItemViewHolder = param1 as GalleryItemViewHolder
                val helper : RecyclerAdapterHelper? = param2 as RecyclerAdapterHelper?
                val clickListener  = param3 as Ref.ObjectRef<String>
                val clickCount = viewHolder.captionClickCount
                val captionText  = viewHolder.captionView
                // A count of 0 means the caption is in its collapsed state; any other value takes
                // the collapse branch below.
                if (clickCount == 0) {
                    val skimButtonHidePattern  = captionText.maxLines
                    // The caption expands only when it currently shows a single line, but the
                    // count rises either way, so the next click always collapses.
                    if (skimButtonHidePattern == 1) {
                        captionText.maxLines = Integer.MAX_VALUE
                        if (helper != null) {
                            // The full caption is rebuilt as truncated text plus the remainder
                            // held in the ref, styled with the helper's caption style, followed by
                            // a " Less" label coloured from a resource; without a helper, only the
                            // line limit changes.
                            val titleView = viewHolder.truncatedText + clickListener.element
                            captionText.text = viewHolder.buildStyledText(
                                helper.imageCaptionStyle,
                                titleView
                            ).append(
                                Html.fromHtml(
                                    "<font color=${captionText.resources.getColor(R.color.list_label_bg)}> Less</font>",
                                    Html.FROM_HTML_MODE_LEGACY
                                )
                            )
                        }
                    }
                    viewHolder.captionClickCount += 1
                } else {
                    // Collapsing restores the stored styled text and a one-line limit,
                    // re-truncates it through the holder, and resets the count so the following
                    // click expands again.
                    captionText.setText(viewHolder.styledText)
                    captionText.maxLines = 1
                    viewHolder.truncateCaption(captionText, helper)
                    viewHolder.captionClickCount = 0
                }
            }
            4 -> {
                val galleryClickListener: RecyclerAdapterHelper? = param1 as RecyclerAdapterHelper?
                val galleryButtonItem  : GalleryButtonItem  = param2 as GalleryButtonItem
                val galleryParentItem : GalleryParentItem = param3 as GalleryParentItem
                val extraClickCount = GalleryItemViewHolder.DEFAULT_STATE
                // A null helper throws NullPointerException here, while a null inner gallery
                // listener makes the call a no-op.
                galleryClickListener!!
                galleryClickListener.galleryClickListener?.onGalleryButtonClick(galleryButtonItem, galleryParentItem)
            }
            5 -> {
                val holder: MenuAdapter.CollapseMenuItemHolder = param1 as MenuAdapter.CollapseMenuItemHolder
                val adapter: MenuAdapter = param2 as MenuAdapter
                val item: CollapseItem = param3 as CollapseItem
                val viewType = holder.itemViewType

                val adapterPosition = holder.adapterPosition
                // The collapse row is swapped for an ExpandItem at the same position, then the
                // children listed above it are removed.
                adapter.items.removeAt(adapterPosition)
                adapter.items.add(adapterPosition, ExpandItem(item.children))
                // Walk back over the expanded children, matching them from the last one
                var i = adapterPosition - 1
                var j = item.children.size - 1
                while (i >= 0 && j >= 0) {
                    // Example: the collapse row at 4 with children [a, b] at 2 and 3. i=3 matches
                    // b and is removed, i=2 matches a and is removed, leaving the ExpandItem at 2.
                    // A mismatch moves only j, so a child missing from the list is skipped.
                    if (item.children[j] == adapter.items[i]) {
                        adapter.items.removeAt(i)
                        i -= 1
                    }
                    j -= 1
                }
                adapter.notifyDataSetChanged()
            }
            6 -> {
                val holder: MenuAdapter.ExpandMenuItemHolder = param1 as MenuAdapter.ExpandMenuItemHolder
                val adapter: MenuAdapter = param2 as MenuAdapter
                val item: ExpandItem = param3 as ExpandItem
                val viewType = holder.itemViewType

                val adapterPosition = holder.adapterPosition
                adapter.items.removeAt(adapterPosition)
                adapter.items.add(adapterPosition, CollapseItem(item.children))
                // Each child is inserted at the expand row's old position plus its index, which
                // pushes the new CollapseItem down. With position 2 and children [a, b], the list
                // becomes a at 2, b at 3, CollapseItem at 4.
                item.children.forEachIndexed { index, menuItem ->
                    adapter.items.add(index + adapterPosition, menuItem)
                }
                // Several positions shift at once, so the whole adapter is refreshed instead of
                // notifying single ranges.
                adapter.notifyDataSetChanged()
            }
            7 -> {
                val adapter: MenuAdapter = param1 as MenuAdapter
                val item: MenuItem = param2 as MenuItem
                val holder: MenuAdapter.MenuItemHolder = param3 as MenuAdapter.MenuItemHolder
                val viewType = holder.itemViewType

                // The holder's position at click time is passed along; with no listener set, the
                // click is ignored.
                adapter.listener?.onMenuItemClick(item, holder.adapterPosition)
            }
            else -> {
                // Every kind outside 0 to 7 lands here and opens the sort menu.
                val fragment: SollaRioDownloadsFragment = param1 as SollaRioDownloadsFragment
                val sortButton: TextView = param2 as TextView
                val sortOptions: Array<SollaRioDownloadsFragment.SortOrder> = param3 as Array<SollaRioDownloadsFragment.SortOrder>

                val context = fragment.context
                // The arrow flips to the "up" drawable only while the fragment has a context.
                if (context != null) {
                    sortButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null,
                        context.getDrawable(R.drawable.baseline_arrow_drop_up_24),
                        null
                    )
                }

                val popup = PopupMenu(
                    ContextThemeWrapper(fragment.context, R.style.Widget_MyApp_PopupMenu), sortButton, Gravity.END
                )

                // Each item's id and order equal its index in `sortOptions`, and the click
                // listener receives the same array, so an id maps straight back to its SortOrder.
                sortOptions.forEachIndexed { i, sortOrder ->
                    popup.menu.add(Menu.NONE, i, i, sortOrder.title)
                }

                popup.setOnMenuItemClickListener(SortMenuItemClickListener(fragment, sortOptions, sortButton))
                // The dismiss listener gets the fragment and the button, so it can act on the
                // arrow after the popup closes.
                popup.setOnDismissListener(DropdownArrowListener(fragment, sortButton))

                popup.show()
            }
        }
    }
}
