/*
 * Restores the drop-down arrow on the end side of a TextView when a PopupMenu closes, loading the
 * drawable through the fragment's context.
 */
package app.downloads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioDownloadsFragment;
import com.spreedinc.providers.talrotia.ladailynews.R;

public final class DropdownArrowListener implements PopupMenu.OnDismissListener {
    public final SollaRioDownloadsFragment fragment;
    public final TextView arrowView;

    public DropdownArrowListener(SollaRioDownloadsFragment sollaRioDownloadsFragment, TextView textView) {
        this.fragment = sollaRioDownloadsFragment;
        this.arrowView = textView;
    }

    @Override
    public final void onDismiss(PopupMenu popupMenu) {
        Context context = this.fragment.getContext();
        // A fragment with no context leaves the arrow as it is, so nothing is loaded without a
        // context.
        if (context == null) {
            return;
        }
        Drawable drawable = context.getDrawable(R.drawable.baseline_arrow_drop_down_24);
        // Relative placement puts the arrow at the end edge, right in left-to-right layouts, and
        // clears the other three sides.
        this.arrowView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }
}
