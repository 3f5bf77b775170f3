/*
 * Binds one section item to a border strip. For a bottom border, the strip is drawn with the
 * item's bottom border style. For the other kind, the strip has no style, and its top and bottom
 * margins come from the holder's cell info. The strip is hidden when the item is null or when a
 * bottom border has no style.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.pagebuilder.CellBorderView;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.BorderStyle;
import com.evrerel.flagship.features.sections.model.Item;

public class BorderViewHolder extends SectionLayoutView.VH implements StyleHolder {
  public final CellBorderView borderView;
  public final boolean bottomBorder;
  public final int borderPadding;


  public BorderViewHolder(View itemView, boolean bottomBorder) {
    super(itemView);
    this.bottomBorder = bottomBorder;

    borderView = itemView.findViewById(R.id.border_view);

    Context context = itemView.getContext();
    Resources resources = context.getResources();
    this.borderPadding = resources.getDimensionPixelSize(R.dimen.cell_border_padding);
  }


  @Override public final void bind(Item item, int position) {
    // && binds tighter than ||, so this hides the strip for a null item, or for a bottom border
    // whose item has no bottom style.
    if (item == null || bottomBorder && item.getBorderBottomStyle() == null) {
      borderView.setVisibility(View.GONE);
      return;
    }
    BorderStyle borderStyle = bottomBorder ? item.getBorderBottomStyle() : null;
    borderView.bottomBorder = bottomBorder;
    borderView.borderStyle = borderStyle;
    // The fields were set directly on the view, so it is told to redraw and re-measure.
    borderView.invalidate();
    borderView.requestLayout();
    if (!bottomBorder) {
      ViewGroup.LayoutParams lp = borderView.getLayoutParams();
      if (lp instanceof ViewGroup.MarginLayoutParams) {
        // The top margin is borderPadding when the cell has a divider, and the bottom margin is
        // borderPadding when it is the last cell; with no cell info, both are 0.
        int padding = cellInfo != null && cellInfo.hasDivider ? borderPadding : 0;
        int bottom = cellInfo != null && cellInfo.isLast ? borderPadding : 0;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        mlp.setMargins(0,padding, 0, bottom);
      }
      borderView.setLayoutParams(lp);
    }
    borderView.setVisibility(View.VISIBLE);
  }
}
